/*
 * Stand-in for the terminal's receipt printer driver (printer.EvoPrinter, the device behind the
 * app's IEvoPrinter; not served by any registry). init opens the "device", print renders every
 * Content row of the receipt, by its type, as lines of a 32-column paper roll, and destroy closes
 * it. The paper is a text file: the path in the system property "evo.printer.out", else
 * files/printer/paper.txt in the app's files dir; each receipt is appended to it, ends with a cut
 * mark, and is also written to the log (tag EvoPrinter).
 */
package printer;

import android.content.Context;
import android.util.Log;

import com.rensatia.alicashier.model.Receipt;
import com.rensatia.alicashier.print.service.IEvoPrinter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EvoPrinter implements IEvoPrinter {
    private static final String TAG = "EvoPrinter";
    /** Characters per line on 58 mm paper. */
    public static final int WIDTH = 32;
    public static final String CUT = "- - - - - - - - 8< - - - - - - -";

    private final Context context;
    private boolean open;

    public EvoPrinter(Context context) {
        this.context = context;
    }

    /** Where the printed paper goes. */
    public static File paperFile(Context context) {
        String path = System.getProperty("evo.printer.out");
        return path != null ? new File(path) : new File(new File(context.getFilesDir(), "printer"), "paper.txt");
    }

    @Override
    public void init() {
        open = true;
        Log.i(TAG, "printer open");
    }

    @Override
    public void print(Receipt receipt) {
        if (!open) {
            throw new IllegalStateException("printer not open");
        }
        if (receipt == null) {
            Log.w(TAG, "nothing to print");
            return;
        }
        List<String> lines = render(receipt);
        File paper = paperFile(context);
        paper.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(paper, true), StandardCharsets.UTF_8)) {
            for (String line : lines) {
                out.write(line);
                out.write('\n');
            }
        } catch (IOException e) {
            throw new IllegalStateException("paper jam: " + e.getMessage(), e);
        }
        for (String line : lines) {
            Log.i(TAG, line);
        }
    }

    @Override
    public void destroy() {
        open = false;
        Log.i(TAG, "printer closed");
    }

    /** The receipt as printed lines, ending with the cut mark. */
    static List<String> render(Receipt receipt) {
        List<String> out = new ArrayList<>();
        if (receipt.getHeader() != null) {
            out.add(center(receipt.getHeader()));
            out.add("");
        }
        if (receipt.getContent() != null) {
            for (Receipt.Content row : receipt.getContent()) {
                renderRow(out, row.getType() == null ? "" : row.getType(), text(row.getLeft()), text(row.getRight()));
            }
        }
        out.add("");
        out.add(CUT);
        // paper has no trailing blanks
        for (int i = 0; i < out.size(); i++) {
            out.set(i, out.get(i).replaceAll("\\s+$", ""));
        }
        return out;
    }

    private static void renderRow(List<String> out, String type, String left, String right) {
        switch (type) {
            case "line":
                out.add(repeat('-', WIDTH));
                break;
            case "typeof":
                out.add(center("** " + right + " **"));
                break;
            case "amount":
                // the amount stands on its own line, right aligned under its label
                out.add(left);
                out.add(pad(right, WIDTH, true));
                break;
            case "orderno":
                // order numbers are long: the number goes whole on the next line
                out.add(left);
                out.add(right);
                break;
            case "mername":
                out.add(left);
                out.addAll(wrap(right));
                break;
            case "total":
                justify(out, left, right);
                out.add(repeat('=', WIDTH));
                break;
            case "paybrand":
                out.add("[" + left + "] " + right);
                break;
            case "count":
                out.add(columns("", left, right));
                break;
            case "payment":
                out.add(columns("Sale", left, right));
                break;
            case "refund":
                out.add(columns("Refund", left, right));
                break;
            case "summary": {
                // the right text holds "count#amount"
                int hash = right.indexOf('#');
                out.add(columns(left, hash < 0 ? "" : right.substring(0, hash), right.substring(hash + 1)));
                break;
            }
            case "info":
            case "week":
            case "termid":
            case "header":
                justify(out, left, right);
                break;
            default:
                Log.w(TAG, "unknown row type " + type);
                justify(out, left, right);
                break;
        }
    }

    /** Left text at the left edge, right text at the right edge; on two lines when they don't fit. */
    private static void justify(List<String> out, String left, String right) {
        if (left.length() + right.length() + 1 <= WIDTH) {
            out.add(left + repeat(' ', WIDTH - left.length() - right.length()) + right);
        } else {
            out.addAll(wrap(left));
            out.add(pad(right, WIDTH, true));
        }
    }

    private static String columns(String label, String middle, String last) {
        return pad(label, 10, false) + pad(middle, 8, true) + pad(last, WIDTH - 18, true);
    }

    private static List<String> wrap(String text) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < text.length(); i += WIDTH) {
            lines.add(text.substring(i, Math.min(text.length(), i + WIDTH)));
        }
        if (lines.isEmpty()) {
            lines.add("");
        }
        return lines;
    }

    private static String center(String text) {
        if (text.length() >= WIDTH) {
            return text;
        }
        return repeat(' ', (WIDTH - text.length()) / 2) + text;
    }

    private static String pad(String text, int width, boolean alignRight) {
        if (text.length() >= width) {
            return text;
        }
        String fill = repeat(' ', width - text.length());
        return alignRight ? fill + text : text + fill;
    }

    private static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(c);
        }
        return sb.toString();
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
