-- Base de datos de muestra y su usuario, los que nombra sicardb.properties.
CREATE DATABASE IF NOT EXISTS sicar;
CREATE USER IF NOT EXISTS 'sicar'@'localhost' IDENTIFIED BY 'sicar123';
CREATE USER IF NOT EXISTS 'sicar'@'127.0.0.1' IDENTIFIED BY 'sicar123';
-- sicar% deja al usuario restaurar un respaldo en otra base de datos (sicar_restaurada)
GRANT ALL PRIVILEGES ON `sicar%`.* TO 'sicar'@'localhost';
GRANT ALL PRIVILEGES ON `sicar%`.* TO 'sicar'@'127.0.0.1';
FLUSH PRIVILEGES;
USE sicar;
CREATE TABLE IF NOT EXISTS empresa (id INT PRIMARY KEY, nombre VARCHAR(100));
CREATE TABLE IF NOT EXISTS articulo (id INT PRIMARY KEY, descripcion VARCHAR(100), precio DECIMAL(10,2));
INSERT IGNORE INTO empresa VALUES (1, 'Abarrotes Lupita');
INSERT IGNORE INTO articulo VALUES (1, 'Arroz 1kg', 32.50), (2, 'Frijol 1kg', 41.00), (3, 'Aceite 1L', 45.90);
