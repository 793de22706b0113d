// Stand-in for the map SDK (com.renvinor): vertex, normal, texture coordinate and index arrays of a mesh.
package com.renvinor.utils;

public class TriangleMesh {
    private final float[] vertices;
    private final float[] normals;
    private final float[] texCoords;
    private final short[] triangleIndices;

    private TriangleMesh(Builder b) {
        this.vertices = b.vertices;
        this.normals = b.normals;
        this.texCoords = b.texCoords;
        this.triangleIndices = b.indices;
    }

    public static Builder builder(int vertexCount, int normalCount, int texCoordCount, int triangleCount) {
        return new Builder(vertexCount, normalCount, texCoordCount, triangleCount);
    }

    public float[] getVertices() {
        return vertices;
    }

    public float[] getNormals() {
        return normals;
    }

    public float[] getTexCoords() {
        return texCoords;
    }

    public short[] getTriangleIndices() {
        return triangleIndices;
    }

    public static class Builder {
        private final float[] vertices;
        private final float[] normals;
        private final float[] texCoords;
        private final short[] indices;
        private int vertexIndex;
        private int normalIndex;
        private int texCoordIndex;
        private int index;

        private Builder(int vertexCount, int normalCount, int texCoordCount, int triangleCount) {
            vertices = new float[3 * vertexCount];
            normals = new float[3 * normalCount];
            texCoords = new float[2 * texCoordCount];
            indices = new short[3 * triangleCount];
        }

        public void addVertex(double x, double y, double z) {
            vertices[vertexIndex++] = (float) x;
            vertices[vertexIndex++] = (float) y;
            vertices[vertexIndex++] = (float) z;
        }

        public void addNormal(double x, double y, double z) {
            normals[normalIndex++] = (float) x;
            normals[normalIndex++] = (float) y;
            normals[normalIndex++] = (float) z;
        }

        public void addTexCoord(float u, float v) {
            texCoords[texCoordIndex++] = u;
            texCoords[texCoordIndex++] = v;
        }

        public void addTriangle(int i0, int i1, int i2) {
            indices[index++] = (short) i0;
            indices[index++] = (short) i1;
            indices[index++] = (short) i2;
        }

        public TriangleMesh build() {
            return new TriangleMesh(this);
        }
    }
}
