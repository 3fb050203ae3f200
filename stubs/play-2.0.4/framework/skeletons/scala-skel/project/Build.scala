// Stand-in for a Play Framework 2.0.4 install (PlayTools' stubs/): scala application skeleton.
import sbt._
import Keys._
import PlayProject._

object ApplicationBuild extends Build {

    val appName         = "%APPLICATION_NAME%"
    val appVersion      = "1.0-SNAPSHOT"

    val appDependencies = Seq()

    val main = PlayProject(appName, appVersion, appDependencies, mainLang = SCALA)
}
