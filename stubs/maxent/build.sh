#!/bin/sh
# Builds maxent.jar, the stand-in for the external maxent.jar used by
# com.ZalviVik.MonteCarlo.STMonteCarloMaxent, into the folder given (stubs/maxent when none).
# Point the model's "Maxent Folder" setting at that folder.
set -e
OUT=$(mkdir -p "${1:-$(dirname "$0")}" && cd "${1:-$(dirname "$0")}" && pwd)
cd "$(dirname "$0")"
rm -rf "$OUT/target"
mkdir -p "$OUT/target/classes"
javac --release 17 -d "$OUT/target/classes" src/MaxentStub.java
jar --create --file "$OUT/maxent.jar" --main-class MaxentStub -C "$OUT/target/classes" .
echo "built $OUT/maxent.jar"
