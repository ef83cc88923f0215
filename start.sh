#!/usr/bin/env bash
# Starts the app under Robolectric (src/example/java StartApp), with the pellet update server
# stand-in from stubs/ answering for its address on this machine.
set -euo pipefail
cd "$(dirname "$0")"
PORT=8765
java stubs/UpdateServer.java $PORT stubs/update_pellets.tsv &
STUB=$!
trap 'kill $STUB' EXIT
mvn -B -ntp -q -Pstart -Dstub.port=$PORT test
