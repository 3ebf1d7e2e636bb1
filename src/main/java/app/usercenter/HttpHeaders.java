/*
 * Holds the HTTP "Accept" header name in a mutable static field.
 */
package app.usercenter;

public class HttpHeaders {

    public static String accept = "Accept";

}
