// Stand-in for a Play Framework 2.0.4 install (PlayTools' stubs/): scala application skeleton.
package controllers

object Application {

  def index = "index"
}
