-- Example OSM data for the segmentation (tables of schema/osm.sql): a long primary street (way 1),
-- two crossing streets (10, 13), a one-way street (11), an X crossing with traffic signals (14 over
-- 13 at node 501) and a loop at the end of a stem (12, round from node 401).
TRUNCATE osm_way_nodes, osm_way_tags, osm_ways, osm_node_tags, osm_nodes;
INSERT INTO osm_nodes SELECT 100 + i, ST_SetSRID(ST_MakePoint(12.999 + i * 0.001, 47.800), 4326) FROM generate_series(1, 13) i;
INSERT INTO osm_nodes VALUES
 (201, 'SRID=4326;POINT(13.000 47.802)'), (202, 'SRID=4326;POINT(13.000 47.798)'),
 (301, 'SRID=4326;POINT(13.012 47.802)'), (302, 'SRID=4326;POINT(13.012 47.798)'),
 (401, 'SRID=4326;POINT(13.000 47.797)'), (402, 'SRID=4326;POINT(13.0005 47.7965)'),
 (403, 'SRID=4326;POINT(13.000 47.796)'), (404, 'SRID=4326;POINT(12.9995 47.7965)'),
 (501, 'SRID=4326;POINT(13.006 47.802)'), (502, 'SRID=4326;POINT(13.006 47.803)'), (503, 'SRID=4326;POINT(13.006 47.801)');
INSERT INTO osm_node_tags VALUES (501, 'highway', 'traffic_signals');
INSERT INTO osm_ways VALUES (1), (10), (11), (12), (13), (14);
INSERT INTO osm_way_tags VALUES
 (1, 'highway', 'primary'), (1, 'name', 'Hauptstrasse'), (1, 'maxspeed', '50'), (1, 'lanes', '2'),
 (10, 'highway', 'residential'), (10, 'name', 'Nordweg'),
 (11, 'highway', 'residential'), (11, 'name', 'Einbahngasse'), (11, 'oneway', 'yes'),
 (12, 'highway', 'service'), (12, 'name', 'Ringweg'),
 (13, 'highway', 'residential'), (13, 'name', 'Nordstrasse'),
 (14, 'highway', 'residential'), (14, 'name', 'Mittelgasse');
INSERT INTO osm_way_nodes SELECT 1, i - 1, 100 + i FROM generate_series(1, 13) i;
INSERT INTO osm_way_nodes VALUES
 (10, 0, 201), (10, 1, 101), (10, 2, 202),
 (11, 0, 301), (11, 1, 113), (11, 2, 302),
 (12, 0, 202), (12, 1, 401), (12, 2, 402), (12, 3, 403), (12, 4, 404), (12, 5, 401),
 (13, 0, 201), (13, 1, 501), (13, 2, 301),
 (14, 0, 502), (14, 1, 501), (14, 2, 503);
