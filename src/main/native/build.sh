#!/bin/bash
# Builds the JNI libraries the Java code loads on Linux into the folder $1 (see README).
set -e
out=${1:-target/native}
mkdir -p "$out"
# JDK headers: $JAVA_HOME, else the JDK of the javac on the PATH
jdk=$JAVA_HOME
[ -n "$jdk" ] && [ -f "$jdk/include/jni.h" ] || jdk=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
here=$(cd "$(dirname "$0")" && pwd)
stubs=$here/../../../stubs/native
cc="gcc -shared -fPIC -O2 -Wall -I$jdk/include -I$jdk/include/linux"
$cc -o "$out/libTWGUtils.so" "$here/TWGUtils.c"
$cc -o "$out/libbmfsfunc.so" "$here/bmfsfunc.c"
$cc -o "$out/libMacAddressCollector.so" "$here/MacAddressCollector.c"
$cc -o "$out/libNativeCommands.so" "$stubs/NativeCommands.c"
$cc -o "$out/libUnixNativeUserProvider.so" "$here/UnixNativeUserProvider.c" -lcrypt
