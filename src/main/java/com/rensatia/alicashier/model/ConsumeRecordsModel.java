package com.rensatia.alicashier.model;

/**
 * Response of getConsumeRecords; no caller reads more than the StateModel fields.
 */
public class ConsumeRecordsModel extends StateModel {
}
