// Stand-in for a Play Framework 2.0.4 install (PlayTools' stubs/): java application skeleton.
package controllers;

/**
 * Fixed string only; the Play 2 skeleton's index() returns a rendered Result.
 */
public class Application {

    public static String index() {
        return "index";
    }
}
