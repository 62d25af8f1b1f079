#!/bin/sh
# Builds the stand-in for the native solrerex library (see solrerex/java/solrerex/stub/NativeBridge.java
# for the readings of the contract it takes: graphDisjointSum's first argument receives the sum,
# conjunctiveType() never null, rulesClosure stop 0 = until saturation, <order id1 id2>: id1 below id2)
# into the folder given as argument:
#   FOLDER/libsolrerex.so   (found through -Djava.library.path=FOLDER)
# The Java side, solrerex.stub.* in solrerex/java, is compiled with the program by the pom.
# Usage: stubs/build-solrerex.sh FOLDER
set -e
OUT=${1:?usage: $0 FOLDER}
HERE=$(cd "$(dirname "$0")" && pwd)
JDK=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" \
    -o "$OUT/libsolrerex.so" "$HERE/solrerex/solrerex.c"
