#!/bin/bash
# Builds the JNI libraries the Java code loads on Linux into the folder $1 (see README).
set -e
out=${1:-target/native}
mkdir -p "$out"
