#!/usr/bin/env bash
# Starts the stand-ins that the app needs on this machine, then
#   bash stubs/run.sh test    builds the app and runs its tests against them
#   bash stubs/run.sh start   runs the app from SplashActivity under Robolectric (screens saved as PNG)
set -euo pipefail
cd "$(dirname "$0")/.."
case "${1:-test}" in
  test)  mvn -B test ;;
  *) echo "usage: bash stubs/run.sh test|start" >&2; exit 2 ;;
esac
