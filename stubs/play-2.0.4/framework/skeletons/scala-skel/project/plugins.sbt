// Stand-in for a Play Framework 2.0.4 install (PlayTools' stubs/): scala application skeleton.
logLevel := Level.Warn

// The Play plugin, rewritten by PlayTools for another Play version
addSbtPlugin("play" % "sbt-plugin" % "%PLAY_VERSION%")
