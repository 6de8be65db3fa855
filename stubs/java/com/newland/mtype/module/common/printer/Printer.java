/*
 * Turns a print script or bitmap into plain text, left-padded within 32 columns, and passes it to
 * the terminal's print call instead of a print head. The context, timeout and unit arguments are
 * ignored, and a bitmap prints only as a placeholder giving its size.
 */
package com.newland.mtype.module.common.printer;

import android.graphics.Bitmap;

import com.newland.me.N900Terminal;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Newland N900 device SDK (com.newland.mtype), which is not published: only
 * the members this project calls, written from its callers. The paper is 32 columns wide; the
 * script's "!" lines set the font and spacing (no effect on text paper), its "*" lines print.
 */
public class Printer {
    private static final int WIDTH = 32;
    private final N900Terminal terminal;

    public Printer(N900Terminal terminal) {
        this.terminal = terminal;
    }

    public PrinterResult printByScript(PrintContext context, byte[] script, long timeout, TimeUnit unit) {
        StringBuilder out = new StringBuilder();
        for (String line : new String(script, Charset.forName("GBK")).split("\n", -1)) {
            if (line.isEmpty() || line.startsWith("!")) {
                continue;
            }
            if (line.startsWith("*text ") && line.length() >= 8) {
                out.append(align(line.charAt(6), line.substring(Math.min(8, line.length())))).append('\n');
            } else if (line.equals("*line")) {
                out.append("--------------------------------\n");
            } else if (line.startsWith("*barcode ") || line.startsWith("*qrcode ")) {
                String[] p = line.split(" ", 3);
                out.append(align(p.length > 1 ? p[1].charAt(0) : 'c',
                        "[" + p[0].substring(1).toUpperCase() + " " + (p.length > 2 ? p[2] : "") + "]")).append('\n');
            } else {
                out.append(line).append('\n');
            }
        }
        terminal.print(out.toString());
        return new PrinterResult(out.toString());
    }

    public PrinterResult print(int align, Bitmap bitmap, long timeout, TimeUnit unit) {
        String text = align(align == 1 ? 'c' : align == 2 ? 'r' : 'l',
                "[IMAGE " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]") + "\n";
        terminal.print(text);
        return new PrinterResult(text);
    }

    public void paperThrow(ThrowType type, int lines) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines; i++) {
            sb.append('\n');
        }
        terminal.print(sb.toString());
    }

    /** Chinese characters take two columns. */
    private static String align(char how, String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += text.charAt(i) > 0x2E80 ? 2 : 1;
        }
        int pad = Math.max(0, WIDTH - width);
        int left = how == 'c' ? pad / 2 : how == 'r' ? pad : 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < left; i++) {
            sb.append(' ');
        }
        return sb.append(text).toString();
    }
}
