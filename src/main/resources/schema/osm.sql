-- OSM source of the graph segmentation (JdbcOsmSegmentationDao): nodes with their location and
-- tags, ways with their tags and their nodes in order (nr 0, 1, ...). Coordinates are EPSG:4326.
CREATE EXTENSION IF NOT EXISTS postgis;
CREATE TABLE IF NOT EXISTS osm_nodes (id bigint PRIMARY KEY, geom geometry(Point, 4326) NOT NULL);
CREATE TABLE IF NOT EXISTS osm_node_tags (node_id bigint NOT NULL REFERENCES osm_nodes, k text NOT NULL, v text NOT NULL, PRIMARY KEY (node_id, k));
CREATE TABLE IF NOT EXISTS osm_ways (id bigint PRIMARY KEY);
CREATE TABLE IF NOT EXISTS osm_way_tags (way_id bigint NOT NULL REFERENCES osm_ways, k text NOT NULL, v text NOT NULL, PRIMARY KEY (way_id, k));
CREATE TABLE IF NOT EXISTS osm_way_nodes (way_id bigint NOT NULL REFERENCES osm_ways, nr int NOT NULL, node_id bigint NOT NULL REFERENCES osm_nodes, PRIMARY KEY (way_id, nr));
