SELECT InitSpatialMetaData(1, 'WGS84');
CREATE TABLE IF NOT EXISTS segments (id INTEGER PRIMARY KEY, name TEXT, max_speed INTEGER, type INTEGER, geometry TEXT, oneway INTEGER, oneway_reverse INTEGER);
CREATE TABLE IF NOT EXISTS los (id INTEGER PRIMARY KEY AUTOINCREMENT, segment_id INTEGER NOT NULL, measured_value REAL, start_offset REAL, end_offset REAL, lane INTEGER, scale INTEGER, los INTEGER, expiration INTEGER, ts INTEGER);
CREATE INDEX IF NOT EXISTS los_segment_lane ON los (segment_id, lane);
