/*
 * Printer contract that PrintService drives: init once when bound, print for each received
 * Receipt, destroy on unbind.
 */
package com.rensatia.alicashier.print.service;

import com.rensatia.alicashier.model.Receipt;

public interface IEvoPrinter {

    void init();

    void print(Receipt printData);

    void destroy();
}
