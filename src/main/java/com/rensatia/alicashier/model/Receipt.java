package com.rensatia.alicashier.model;

import java.util.List;

/**
 * A receipt sent to the print service as JSON: a file name, a header line and typed content rows.
 */
public class Receipt {
    /**
     * ReceiptPrinter puts the print style here, such as pay_result or daily_report.
     */
    private String fileName;
    private String header;
    private List<Content> content;

    /**
     * Only the file name is set here; header and content stay null until set.
     */
    public Receipt(String fileName) {
        this.fileName = fileName;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setContent(List<Content> content) {
        this.content = content;
    }

    public String getFileName() {
        return fileName;
    }

    public String getHeader() {
        return header;
    }

    public List<Content> getContent() {
        return content;
    }

    /**
     * One receipt row. The type is one of typeof, amount, info, line, orderno, week, total, termid,
     * mername, header, paybrand, count, payment, refund or summary; line has no left or right text.
     */
    public static class Content {
        private String type;
        private String left;
        private String right;

        /**
         * For rows with no text, such as line; left and right stay null.
         */
        public Content(String type) {
            this.type = type;
        }

        public Content(String type, String left, String right) {
            this.type = type;
            this.left = left;
            this.right = right;
        }

        public String getType() {
            return type;
        }

        public String getLeft() {
            return left;
        }

        public String getRight() {
            return right;
        }
    }
}
