#!/usr/bin/env bash
# Checks the build's tools and installs Debian's aapt and android-framework-res when they are missing.
set -euo pipefail
if [ ! -x /usr/bin/aapt ] || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    sudo=; [ "$(id -u)" = 0 ] || sudo=sudo
    $sudo apt-get update -qq
    $sudo apt-get install -y -qq aapt android-framework-res
fi
command -v mvn >/dev/null && command -v java >/dev/null
