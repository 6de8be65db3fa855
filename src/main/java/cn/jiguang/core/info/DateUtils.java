/*
 * Formats the current time with one of two patterns held in the class's string table. The static
 * initializer fills that table and the public value field before either method can run.
 */
package cn.jiguang.core.info;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {

	/**
	 * Public field, set once by the static initializer to the third string it produces. Nothing
	 * else in this class reads it.
	 */
	public static String value;
	private static final String[] strings;

	/**
	 * A new SimpleDateFormat is built on every call, so no instance is shared between threads.
	 * SimpleDateFormat is not thread-safe. The current time is formatted in the default locale and
	 * time zone.
	 */
	public static String formatNowWithSecondPattern() {
		return new SimpleDateFormat(strings[1]).format(new Date());
	}

	/**
	 * Same as the method above, but it uses the pattern in slot 0.
	 */
	public static String formatNowWithFirstPattern() {
		return new SimpleDateFormat(strings[0]).format(new Date());
	}

	// Decodes the XOR-obfuscated string table.
	static {
	      String str[] = new String[2];
	      // The default case fills slot 0, case 0 fills slot 1 and publishes the table, and case 1
	      // sends the third string to value and leaves the loop.
	      int I = -1;
	      String x[] = null;
	      boolean z;
	      int Y = 0;
	      String Q = "";
	      char R [] = Q.toCharArray();
	      int e = R.length;
	      int w = 0;
	      if (e <= 1) {
	          z = true;
	      }
	      else {
	          z = false;
	      }
	      decode:
	      while (true) {
	          if (z) {
	              int q=w;
	              do {
	                  char c = R[w];
	                  char f = 0;
	                  switch(q % 5) {
	                          case 0: f = 108;
	                          break;
	                          case 1: f = 106;
	                          break;
	                          case 2: f = 17;
	                          break;
	                          case 3: f = 97;
	                          break;
	                          default: f = 45;
	                  }
	                  R[w] = (char) (c ^ f);
	                  q++;
	              } while (e == 0);
	              w=q;
	              z = false;
	              continue;
	          }
	          if (e > w) {
	              z = true;
	              continue;
	          }
	          String s = (new String(R)).intern();
	          switch (I) {
	              case 0 :
	                  str[Y] = s;
	                  x = str;
	                  Q = "";
	                  I = 1;
	                  break;
	              case 1 :
	                  DateUtils.value = s;
	                  break decode;
	              default :
	                  str[Y] = s;
	                  Q = "";
	                  I = 0;
	                  Y = 1;
	          }
	          R = Q.toCharArray();
	          e = R.length;
	          w = 0;
	          if (e <= 1) {
	              z = true;
	          }
	          else {
	              z = false;
	          }
	      }
	      // x is set in case 0, before case 1 ends the loop, so strings receives both patterns.
	      strings = x;
	  }
}
