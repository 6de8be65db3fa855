/*
 * Plain holder for three strings and a count, rendered as one comma-joined line.
 */
package cn.jiguang.app.monitor;

final class ReportItem {
  String label = "";
  String detail = "";
  String source = "";
  int count = 0;

  @Override
  public final String toString() {
    return label + "," + detail + "," + source + "," + count;
  }
}
