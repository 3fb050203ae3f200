// Stand-in for a Play Framework 1.2.5 install (PlayTools' stubs/): application skeleton.
package controllers;

/**
 * Fixed string only; the Play 1 skeleton extends Controller and index() renders a template.
 */
public class Application {

    public static String index() {
        return "index";
    }
}
