/**
 * Walks a body's fixture list and draws each shape as a closed outline through DrawState: set the
 * draw mode, add the outline points, then clear the mode. Circles become octagons and polygons
 * follow their vertices, with the first point repeated to close the loop; any other shape type is
 * skipped.
 */
public final class ShapeDrawer {
	/**
	 * One over the square root of two, which places the four diagonal octagon points on the
	 * circle.
	 */
	private static float INV_SQRT2 = 1.0f / (float)Math.sqrt(2.0);

	public static void drawShapes( final Body body )
	{
		// Draw shapes
		Shape shape;
		for (Fixture node = body.fixtureList; node != null; node = node.next)
		{
			shape = node.shape;
			switch ( shape.type)
			{
				case 0:
				{
					float radius = shape.radius;

					// A circle is drawn as an octagon.
					DrawState.setDrawMode( 1 );

					// For example, radius 2 gives diag ≈ 1.414, and 1.414² + 1.414² ≈ 4, so the
					// point lies on the circle.
					float diag = INV_SQRT2 * radius;
					DrawState.addPoint( -radius, 0.0f );
					DrawState.addPoint( -diag, -diag );
					DrawState.addPoint( 0.0f, -radius );
					DrawState.addPoint( diag, -diag );
					DrawState.addPoint( radius, 0.0f );
					DrawState.addPoint( diag, diag );
					DrawState.addPoint( 0.0f, radius );
					DrawState.addPoint( -diag, diag );
					DrawState.addPoint( -radius, 0.0f );

					DrawState.clearDrawMode();
					break;
				}
				case 1:
				{
					PolygonShape poly = ( PolygonShape ) shape;

					Point[] vertices = poly.getVertices( );
					int vertexCount = poly.getVertexCount();

					DrawState.setDrawMode( 1 );

					for ( int i = 0; i < vertexCount; ++i )
					{
						DrawState.addPoint( vertices[i].x, vertices[i].y );
					}

					// Repeats the first vertex to close the outline; this reads vertices[0], so
					// the polygon needs at least one vertex.
					DrawState.addPoint( vertices[0].x, vertices[0].y );

					DrawState.clearDrawMode();
					break;
				}
			}
		}
	}
	
}
