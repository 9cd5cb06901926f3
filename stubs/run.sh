#!/usr/bin/env bash
# Starts the stand-ins that the app needs on this machine, then
#   bash stubs/run.sh test    builds the app and runs its tests against them
#   bash stubs/run.sh start   runs the app from SplashActivity under Robolectric (screens saved as PNG)
# The MQTT broker (Debian's mosquitto) and the cloud stand-in (stubs/server/server.py) are started unless
# something already listens on their ports, log to target/stubs/, and are stopped again at the end.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${SMARTFIRE_PORT:-8088}   # the cloud stand-in's port
HOST=127.0.0.1:$PORT
started=()
listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
stop() { for pid in ${started[@]+"${started[@]}"}; do kill "$pid" 2>/dev/null && wait "$pid" 2>/dev/null || true; done; }
trap stop EXIT
stand_ins() {
  mkdir -p target/stubs
  if ! listening 1883; then mosquitto -p 1883 >target/stubs/mosquitto.log 2>&1 & started+=($!); fi
  if ! listening $PORT; then
    python3 -u stubs/server/server.py --host 127.0.0.1 --port $PORT >target/stubs/server.log 2>&1 & started+=($!)
  fi
  for _ in $(seq 100); do listening 1883 && listening $PORT && return 0; sleep 0.2; done
  echo "the stand-ins did not start: see target/stubs/" >&2; exit 1
}
cmd=${1:-test}; shift || true   # further arguments go to Maven (e.g. -Dtest=LoginActivityTest)
case "$cmd" in
  test)  stand_ins; mvn -B test -Dsmartfire.host=$HOST "$@" ;;
  start) stand_ins; mvn -B test -Dtest=StartTest -Dsmartfire.host=$HOST -Dsurefire.failIfNoSpecifiedTests=false "$@" ;;
  *) echo "usage: bash stubs/run.sh test|start" >&2; exit 2 ;;
esac
