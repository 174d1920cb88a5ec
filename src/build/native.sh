#!/bin/bash
# Builds the JNI stand-in of stubs/native into target/native (loaded with System.loadLibrary).
set -e
mkdir -p target/native
gcc -shared -fPIC -O2 -I"$1/include" -I"$1/include/linux" stubs/native/idqpayload.c -o target/native/libidqpayload.so
