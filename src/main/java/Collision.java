/**
 * Narrow phase: contact manifolds for circle-circle, polygon-circle and polygon-polygon.
 * Contact features: the reference edge, flip (1 when B holds the reference face), the incident
 * edge and the incident vertex.
 */
public final class Collision {

    /**
     * Scratch clip vertices reused by every collidePolygons call instead of being allocated each
     * time; incidentEdge feeds clipPoints1, which feeds clipPoints2, and their contents hold only
     * until the next call.
     */
    private static final ClipVertex[] incidentEdge = { new ClipVertex(), new ClipVertex() };
    private static final ClipVertex[] clipPoints1 = { new ClipVertex(), new ClipVertex() };
    private static final ClipVertex[] clipPoints2 = { new ClipVertex(), new ClipVertex() };
    /**
     * Second result of findMaxSeparation: the face index that gave the returned separation, which
     * must be read before the next call, as collidePolygons does.
     */
    private static int edgeIndex;

    /**
     * Both centres go to world space and are compared by squared distance against the squared sum
     * of radii, avoiding a square root; e.g. radii 1 and 2 touch at 3 apart (9 <= 9) but not at
     * 3.1. A hit stores A's local centre, a zero normal and B's local centre.
     */
    public static void collideCircles(ContactManifold manifold, CircleShape circleA, Pose poseA,
            CircleShape circleB, Pose poseB) {
        // Reset first so each early return leaves an empty manifold.
        manifold.pointCount = 0;
        Point a = circleA.center;
        Point b = circleB.center;
        float ax = poseA.position.x + poseA.rotation.col1.x * a.x + poseA.rotation.col2.x * a.y;
        float ay = poseA.position.y + poseA.rotation.col1.y * a.x + poseA.rotation.col2.y * a.y;
        float bx = poseB.position.x + poseB.rotation.col1.x * b.x + poseB.rotation.col2.x * b.y;
        float by = poseB.position.y + poseB.rotation.col1.y * b.x + poseB.rotation.col2.y * b.y;
        float dx = bx - ax;
        float dy = by - ay;
        float radius = circleA.radius + circleB.radius;
        if (dx * dx + dy * dy > radius * radius) {
            return;
        }
        manifold.type = 0;
        manifold.localPoint.set(a);
        manifold.localNormal.setZero();
        manifold.pointCount = 1;
        manifold.points[0].localPoint.set(b);
        clearFeatures(manifold.points[0].id.features);
    }

    /**
     * The face with the greatest separation from the circle centre decides the case: centre inside
     * the polygon, nearest one end of that face, or facing the face between its ends.
     */
    public static void collidePolygonAndCircle(ContactManifold manifold, PolygonShape polygonA, Pose poseA,
            CircleShape circleB, Pose poseB) {
        manifold.pointCount = 0;
        Point p = circleB.center;
        // circle centre in the polygon's frame
        float cx = poseB.position.x + poseB.rotation.col1.x * p.x + poseB.rotation.col2.x * p.y - poseA.position.x;
        float cy = poseB.position.y + poseB.rotation.col1.y * p.x + poseB.rotation.col2.y * p.y - poseA.position.y;
        Mat22 r = poseA.rotation;
        // Dotting with each rotation column applies the transposed rotation, undoing the polygon's
        // rotation to give the centre in its local frame.
        float localX = cx * r.col1.x + cy * r.col1.y;
        float localY = cx * r.col2.x + cy * r.col2.y;

        int normalIndex = 0;
        float separation = -Float.MAX_VALUE;
        float radius = polygonA.radius + circleB.radius;
        int vertexCount = polygonA.vertexCount;
        Point[] vertices = polygonA.vertices;
        Point[] normals = polygonA.normals;
        for (int i = 0; i < vertexCount; i++) {
            // Signed distance of the centre in front of face i; once it exceeds the combined
            // radius on any face the shapes are apart, so the loop returns early.
            float s = normals[i].x * (localX - vertices[i].x) + normals[i].y * (localY - vertices[i].y);
            if (s > radius) {
                return;
            }
            if (s > separation) {
                separation = s;
                normalIndex = i;
            }
        }

        int vertIndex1 = normalIndex;
        // The chosen face runs from vertex normalIndex to the next, wrapping to 0 after the last.
        int vertIndex2 = vertIndex1 + 1 < vertexCount ? vertIndex1 + 1 : 0;
        Point v1 = vertices[vertIndex1];
        Point v2 = vertices[vertIndex2];

        // 1.1920929E-7 is the float epsilon; a separation at or below it counts as the centre
        // lying inside or on the polygon, so the face normal and midpoint are used.
        if (separation < 1.1920929E-7F) {
            // centre inside the polygon
            manifold.pointCount = 1;
            manifold.type = 1;
            manifold.localNormal.set(normals[normalIndex]);
            manifold.localPoint.set((v1.x + v2.x) * 0.5F, (v1.y + v2.y) * 0.5F);
        } else {
            // u1 and u2 project the centre onto the face from each end; a non-positive value puts
            // it beyond that end, where the vertex is nearest. E.g. face (0,0)-(2,0) and centre
            // (-1,1) give u1 = -2, so v1 is used.
            float u1 = (localX - v1.x) * (v2.x - v1.x) + (localY - v1.y) * (v2.y - v1.y);
            float u2 = (localX - v2.x) * (v1.x - v2.x) + (localY - v2.y) * (v1.y - v2.y);
            if (u1 <= 0.0F || u2 <= 0.0F) {
                // nearest to a vertex
                Point v = u1 <= 0.0F ? v1 : v2;
                float dx = localX - v.x;
                float dy = localY - v.y;
                if (dx * dx + dy * dy > radius * radius) {
                    return;
                }
                manifold.pointCount = 1;
                manifold.type = 1;
                // The normal runs from the vertex toward the circle centre.
                manifold.localNormal.set(dx, dy);
                manifold.localNormal.normalize();
                manifold.localPoint.set(v);
            } else {
                // Between the ends, the centre's distance from the face midpoint along the face
                // normal is the separation tested against the combined radius.
                float faceX = (v1.x + v2.x) * 0.5F;
                float faceY = (v1.y + v2.y) * 0.5F;
                separation = (localX - faceX) * normals[vertIndex1].x + (localY - faceY) * normals[vertIndex1].y;
                if (separation > radius) {
                    return;
                }
                manifold.pointCount = 1;
                manifold.type = 1;
                manifold.localNormal.set(normals[vertIndex1]);
                manifold.localPoint.set(faceX, faceY);
            }
        }
        // Every hit stores the circle's local centre as its only point, with all features zero.
        manifold.points[0].localPoint.set(p);
        clearFeatures(manifold.points[0].id.features);
    }

    /**
     * Separating axis test over the faces of both polygons, then the incident edge of the other
     * polygon is clipped against the sides of the reference face.
     */
    public static void collidePolygons(ContactManifold manifold, PolygonShape polyA, Pose poseA,
            PolygonShape polyB, Pose poseB) {
        manifold.pointCount = 0;
        float totalRadius = polyA.radius + polyB.radius;

        // edgeIndex is copied at once because the second findMaxSeparation call overwrites it.
        float separationA = findMaxSeparation(polyA, poseA, polyB, poseB);
        int edgeA = edgeIndex;
        if (separationA > totalRadius) {
            return;
        }
        float separationB = findMaxSeparation(polyB, poseB, polyA, poseA);
        int edgeB = edgeIndex;
        if (separationB > totalRadius) {
            return;
        }

        PolygonShape poly1;
        PolygonShape poly2;
        Pose pose1;
        Pose pose2;
        int edge1;
        int flip;
        // B's face becomes the reference only when its separation beats 0.98 times A's plus 0.001,
        // so a nearly equal value keeps A. E.g. separationA = -0.1 gives a threshold of -0.097;
        // separationB = -0.098 is below it and A stays.
        if (separationB > 0.98F * separationA + 0.001F) {
            poly1 = polyB;
            poly2 = polyA;
            pose1 = poseB;
            pose2 = poseA;
            edge1 = edgeB;
            // Type 2 keeps normal and face point in B's frame, type 1 in A's, matching the polygon
            // that holds the reference face.
            manifold.type = 2;
            flip = 1;
        } else {
            poly1 = polyA;
            poly2 = polyB;
            pose1 = poseA;
            pose2 = poseB;
            edge1 = edgeA;
            manifold.type = 1;
            flip = 0;
        }

        findIncidentEdge(incidentEdge, poly1, pose1, edge1, poly2, pose2);

        int count1 = poly1.vertexCount;
        Point v11 = poly1.vertices[edge1];
        Point v12 = poly1.vertices[edge1 + 1 < count1 ? edge1 + 1 : 0];
        float localTangentX = v12.x - v11.x;
        float localTangentY = v12.y - v11.y;
        float length = (float) Math.sqrt(localTangentX * localTangentX + localTangentY * localTangentY);
        localTangentX /= length;
        localTangentY /= length;
        float planePointX = (v11.x + v12.x) * 0.5F;
        float planePointY = (v11.y + v12.y) * 0.5F;

        Mat22 r1 = pose1.rotation;
        float tangentX = r1.col1.x * localTangentX + r1.col2.x * localTangentY;
        float tangentY = r1.col1.y * localTangentX + r1.col2.y * localTangentY;
        // (tangentY, -tangentX) is the tangent turned a quarter turn clockwise, giving the
        // reference face's world normal.
        float normalX = tangentY;
        float normalY = -tangentX;

        float w11x = pose1.position.x + r1.col1.x * v11.x + r1.col2.x * v11.y;
        float w11y = pose1.position.y + r1.col1.y * v11.x + r1.col2.y * v11.y;
        float w12x = pose1.position.x + r1.col1.x * v12.x + r1.col2.x * v12.y;
        float w12y = pose1.position.y + r1.col1.y * v12.x + r1.col2.y * v12.y;

        // frontOffset places the reference face along its normal; the side offsets place planes
        // through the edge's ends facing along -tangent and +tangent, pushed out by the combined
        // radius so points just past a corner survive.
        float frontOffset = normalX * w11x + normalY * w11y;
        float sideOffset1 = -(tangentX * w11x + tangentY * w11y) + totalRadius;
        float sideOffset2 = tangentX * w12x + tangentY * w12y + totalRadius;

        // clip the incident edge against the extruded sides of the reference face
        if (clipSegmentToLine(clipPoints1, incidentEdge, -tangentX, -tangentY, sideOffset1) < 2) {
            // Fewer than two points left means the incident edge misses the side span of the
            // reference face, so no manifold is made.
            return;
        }
        if (clipSegmentToLine(clipPoints2, clipPoints1, tangentX, tangentY, sideOffset2) < 2) {
            return;
        }

        // Normal and face midpoint are kept in poly1's local frame, so they stay valid as that
        // body moves.
        manifold.localNormal.set(localTangentY, -localTangentX);
        manifold.localPoint.set(planePointX, planePointY);

        Mat22 r2 = pose2.rotation;
        int pointCount = 0;
        // Each clipped point within totalRadius of the front face becomes a contact point stored
        // in poly2's frame by undoing pose2; flip is written after the features are copied because
        // the clip vertices always carry flip 0.
        for (int i = 0; i < 2; i++) {
            Point v = clipPoints2[i].position;
            float separation = normalX * v.x + normalY * v.y - frontOffset;
            if (separation <= totalRadius) {
                ContactPoint cp = manifold.points[pointCount];
                float dx = v.x - pose2.position.x;
                float dy = v.y - pose2.position.y;
                cp.localPoint.set(dx * r2.col1.x + dy * r2.col1.y, dx * r2.col2.x + dy * r2.col2.y);
                cp.id.features.set(clipPoints2[i].id.features);
                cp.id.features.flip = flip;
                pointCount++;
            }
        }
        manifold.pointCount = pointCount;
    }

    private static void clearFeatures(ContactFeatures features) {
        features.referenceEdge = 0;
        features.flip = 0;
        features.incidentEdge = 0;
        features.incidentVertex = 0;
    }

    /** Largest separation of poly2 from the faces of poly1; the face goes to edgeIndex. */
    private static float findMaxSeparation(PolygonShape poly1, Pose pose1, PolygonShape poly2, Pose pose2) {
        int count1 = poly1.vertexCount;
        Point[] normals1 = poly1.normals;
        Mat22 r1 = pose1.rotation;
        Mat22 r2 = pose2.rotation;
        Point c1 = poly1.centroid;
        Point c2 = poly2.centroid;

        // vector between the centroids, in poly1's frame
        float dx = pose2.position.x + r2.col1.x * c2.x + r2.col2.x * c2.y
                - (pose1.position.x + r1.col1.x * c1.x + r1.col2.x * c1.y);
        float dy = pose2.position.y + r2.col1.y * c2.x + r2.col2.y * c2.y
                - (pose1.position.y + r1.col1.y * c1.x + r1.col2.y * c1.y);
        float localX = dx * r1.col1.x + dy * r1.col1.y;
        float localY = dx * r1.col2.x + dy * r1.col2.y;

        int edge = 0;
        float maxDot = -Float.MAX_VALUE;
        for (int i = 0; i < count1; i++) {
            float dot = normals1[i].x * localX + normals1[i].y * localY;
            if (dot > maxDot) {
                maxDot = dot;
                edge = i;
            }
        }

        float s = edgeSeparation(poly1, pose1, edge, poly2, pose2);
        // Neighbours wrap around, so in a four-sided polygon face 0's previous is 3 and face 3's
        // next is 0.
        int prevEdge = edge - 1 >= 0 ? edge - 1 : count1 - 1;
        float sPrev = edgeSeparation(poly1, pose1, prevEdge, poly2, pose2);
        int nextEdge = edge + 1 < count1 ? edge + 1 : 0;
        float sNext = edgeSeparation(poly1, pose1, nextEdge, poly2, pose2);

        int bestEdge;
        float bestSeparation;
        int increment;
        // A neighbour wins only with a strictly larger separation; on a tie the starting face is
        // kept.
        if (sPrev > s && sPrev > sNext) {
            increment = -1;
            bestEdge = prevEdge;
            bestSeparation = sPrev;
        } else if (sNext > s) {
            increment = 1;
            bestEdge = nextEdge;
            bestSeparation = sNext;
        } else {
            edgeIndex = edge;
            return s;
        }

        // walk on in the direction of increasing separation
        while (true) {
            if (increment == -1) {
                edge = bestEdge - 1 >= 0 ? bestEdge - 1 : count1 - 1;
            } else {
                edge = bestEdge + 1 < count1 ? bestEdge + 1 : 0;
            }
            s = edgeSeparation(poly1, pose1, edge, poly2, pose2);
            if (s > bestSeparation) {
                bestEdge = edge;
                bestSeparation = s;
            } else {
                break;
            }
        }
        edgeIndex = bestEdge;
        return bestSeparation;
    }

    /**
     * Rotates face edge1's normal to world space and then into poly2's frame, so poly2's deepest
     * vertex can be found on local coordinates; returns that vertex's signed distance from the
     * face along the world normal.
     */
    private static float edgeSeparation(PolygonShape poly1, Pose pose1, int edge1, PolygonShape poly2, Pose pose2) {
        Mat22 r1 = pose1.rotation;
        Mat22 r2 = pose2.rotation;
        Point n = poly1.normals[edge1];
        float worldX = r1.col1.x * n.x + r1.col2.x * n.y;
        float worldY = r1.col1.y * n.x + r1.col2.y * n.y;
        float normalX = worldX * r2.col1.x + worldY * r2.col1.y;
        float normalY = worldX * r2.col2.x + worldY * r2.col2.y;

        // deepest vertex of poly2 along the normal
        int index = 0;
        float minDot = Float.MAX_VALUE;
        Point[] vertices2 = poly2.vertices;
        for (int i = 0; i < poly2.vertexCount; i++) {
            float dot = vertices2[i].x * normalX + vertices2[i].y * normalY;
            if (dot < minDot) {
                minDot = dot;
                index = i;
            }
        }

        Point a = poly1.vertices[edge1];
        Point b = vertices2[index];
        float v1x = pose1.position.x + r1.col1.x * a.x + r1.col2.x * a.y;
        float v1y = pose1.position.y + r1.col1.y * a.x + r1.col2.y * a.y;
        float v2x = pose2.position.x + r2.col1.x * b.x + r2.col2.x * b.y;
        float v2y = pose2.position.y + r2.col1.y * b.x + r2.col2.y * b.y;
        return (v2x - v1x) * worldX + (v2y - v1y) * worldY;
    }

    /**
     * Picks poly2's face whose normal is most opposite the reference normal and writes its two
     * world-space ends into edge, each tagged with the reference edge, its own vertex index as
     * incidentEdge and 0 or 1 as incidentVertex.
     */
    private static void findIncidentEdge(ClipVertex[] edge, PolygonShape poly1, Pose pose1, int edge1,
            PolygonShape poly2, Pose pose2) {
        Mat22 r1 = pose1.rotation;
        Mat22 r2 = pose2.rotation;
        Point n = poly1.normals[edge1];
        float worldX = r1.col1.x * n.x + r1.col2.x * n.y;
        float worldY = r1.col1.y * n.x + r1.col2.y * n.y;
        float normalX = worldX * r2.col1.x + worldY * r2.col1.y;
        float normalY = worldX * r2.col2.x + worldY * r2.col2.y;

        // the edge of poly2 most anti-parallel to the reference normal
        int count2 = poly2.vertexCount;
        int index = 0;
        float minDot = Float.MAX_VALUE;
        for (int i = 0; i < count2; i++) {
            float dot = normalX * poly2.normals[i].x + normalY * poly2.normals[i].y;
            if (dot < minDot) {
                minDot = dot;
                index = i;
            }
        }
        int i1 = index;
        int i2 = i1 + 1 < count2 ? i1 + 1 : 0;
        for (int k = 0; k < 2; k++) {
            int i = k == 0 ? i1 : i2;
            Point v = poly2.vertices[i];
            edge[k].position.set(pose2.position.x + r2.col1.x * v.x + r2.col2.x * v.y,
                    pose2.position.y + r2.col1.y * v.x + r2.col2.y * v.y);
            ContactFeatures features = edge[k].id.features;
            features.referenceEdge = edge1;
            features.flip = 0;
            features.incidentEdge = i;
            features.incidentVertex = k;
        }
    }

    /** Keeps the part of the segment behind the line; returns the number of points kept. */
    private static int clipSegmentToLine(ClipVertex[] out, ClipVertex[] in, float normalX, float normalY, float offset) {
        int count = 0;
        Point p0 = in[0].position;
        Point p1 = in[1].position;
        float distance0 = normalX * p0.x + normalY * p0.y - offset;
        float distance1 = normalX * p1.x + normalY * p1.y - offset;
        if (distance0 <= 0.0F) {
            out[count].position.set(p0);
            out[count].id.features.set(in[0].id.features);
            count++;
        }
        if (distance1 <= 0.0F) {
            out[count].position.set(p1);
            out[count].id.features.set(in[1].id.features);
            count++;
        }
        if (distance0 * distance1 < 0.0F) {
            float interp = distance0 / (distance0 - distance1);
            out[count].position.set(p0.x + interp * (p1.x - p0.x), p0.y + interp * (p1.y - p0.y));
            out[count].id.features.set(distance0 > 0.0F ? in[0].id.features : in[1].id.features);
            count++;
        }
        return count;
    }
}
