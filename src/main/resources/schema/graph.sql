-- The tables of one graph, created by createGraph; GRAPH stands for the graph's name.
-- Tag maps are hstore; a connection leads from segment_id at its start or end node to
-- connected_segment_id.
CREATE TABLE "GRAPH_segments" (
  id bigint PRIMARY KEY,
  geom geometry(LineString, 4326),
  length int,
  max_speed smallint,
  speed smallint,
  time smallint,
  frc smallint,
  lanes smallint,
  way_id bigint,
  start_node_id bigint,
  end_node_id bigint,
  start_node_index int,
  end_node_index int,
  street_type varchar,
  name varchar,
  walk boolean,
  bike boolean,
  car boolean,
  oneway boolean,
  oneway_reverse boolean,
  max_speed_generated boolean,
  segment_tags hstore,
  way_tags hstore,
  generated_way_tags hstore,
  start_node_tags hstore,
  end_node_tags hstore
);
CREATE INDEX ON "GRAPH_segments" USING gist (geom);
CREATE TABLE "GRAPH_connections" (
  segment_id bigint NOT NULL,
  at_start boolean NOT NULL,
  node_id bigint,
  connected_segment_id bigint,
  walk boolean,
  bike boolean,
  car boolean,
  tags hstore
);
CREATE INDEX ON "GRAPH_connections" (segment_id);
