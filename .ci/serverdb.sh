#!/bin/bash
# Installs MariaDB when missing, starts it and creates the server database and user that
# src/resource/config/config.xml names; the cloud stand-in keeps its copies in cloud_* databases.
set -e
if ! command -v mysqldump >/dev/null || ! command -v mariadbd >/dev/null; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server mariadb-client
fi
service mariadb start
mariadb -u root <<'SQL'
CREATE DATABASE IF NOT EXISTS shopdb;
CREATE USER IF NOT EXISTS 'shopuser'@'localhost' IDENTIFIED BY 'shoppass';
GRANT ALL ON shopdb.* TO 'shopuser'@'localhost';
GRANT ALL ON `cloud\_%`.* TO 'shopuser'@'localhost';
SQL
