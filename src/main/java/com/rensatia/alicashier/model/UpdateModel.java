package com.rensatia.alicashier.model;

/**
 * Response of checkUpdate; no caller reads more than the StateModel fields.
 */
public class UpdateModel extends StateModel {
}
