#!/bin/sh
# Builds the stand-in for the native solrerex library into the folder given as argument:
#   FOLDER/libsolrerex.so   (found through -Djava.library.path=FOLDER)
#   FOLDER/classes/         (solrerex.stub.*, must be on the class path with the program's classes)
# Usage: stubs/build-solrerex.sh FOLDER
set -e
OUT=${1:?usage: $0 FOLDER}
HERE=$(cd "$(dirname "$0")" && pwd)
SRC=$HERE/../001_fr/src/main/java
JDK=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
mkdir -p "$OUT/classes"
gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" \
    -o "$OUT/libsolrerex.so" "$HERE/solrerex/solrerex.c"
javac -nowarn -encoding UTF-8 --release 17 -implicit:none -sourcepath "$SRC" -d "$OUT/classes" \
    "$HERE"/solrerex/java/solrerex/stub/*.java
