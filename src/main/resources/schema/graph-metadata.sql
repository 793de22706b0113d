-- Run when the graph DAO starts: PostGIS, hstore and the metadata of all graphs (one row per graph).
CREATE EXTENSION IF NOT EXISTS postgis;
CREATE EXTENSION IF NOT EXISTS hstore;
CREATE TABLE IF NOT EXISTS graph_metadata (
  graph_name varchar NOT NULL,
  creation_date timestamp,
  covered_bounds geometry(Polygon, 4326),
  segments_created int,
  connections_created int,
  access_types varchar
);
