#!/bin/sh
# Builds stubs/maxent/maxent.jar, the stand-in for the external maxent.jar used by
# com.ZalviVik.MonteCarlo.STMonteCarloMaxent. Point its "Maxent Folder" setting at stubs/maxent.
set -e
cd "$(dirname "$0")"
rm -rf target
mkdir -p target/classes
javac --release 17 -d target/classes src/MaxentStub.java
jar --create --file maxent.jar --main-class MaxentStub -C target/classes .
echo "built $(pwd)/maxent.jar"
