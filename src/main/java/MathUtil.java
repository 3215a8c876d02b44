/**
 * Static int helpers for sign, modulo, bounds, integer square root and squared distance.
 */
public final class MathUtil
{

	static
	{
		int[] directions={0,1,0,-1};
	}

	public static final int abs(int a)
	{
		// -Integer.MIN_VALUE overflows back to itself, so that input stays negative.
		return a < 0 ? -a : a;
	}

	public static final int mod(int a, int n)
	{
		// For positive n the result is in [0, n); e.g. mod(-3, 5): -3 % 5 = -3, plus 5 gives 2.
		a %= n;
		if (a < 0)
			a += n;
		return a;
	}

	public static final int min(int a, int b)
	{
		return a < b ? a : b;
	}

	public static final int max(int a, int b)
	{
		return a > b ? a : b;
	}

	public static final int clamp(int num, int max)
	{
		if (num < 0)
		{
			return 0;
		}
		else
		{
			return num > max ? max : num;
		}
	}

	public static final int clampToRange(int a, int max)
	{
		if (a < 0)
			return 0;
		else if (a > max)
			return max;
		else
			return a;
	}

	// integer square root by Newton iteration; large inputs square in long
	public static int sqrt(int a)
	{
		if (a <= 0)
			return 0;
		int guess=a+1>>1;
		// Below 92679 the first guess is at most 46339, and 46339 * 46339 + 92678 still fits in an
		// int.
		if (a < 92679)
		{
			for (;;)
			{
				int previous=guess;
				int square=guess*guess;
				int numerator=a+square;
				int divisor=previous<<1;
				// Computes (guess + a / guess) / 2 as (a + guess^2) / (2 * guess); e.g. a 10: 5,
				// then 3, then 3 again, so 3 is returned.
				guess=numerator/divisor;
				if (previous == guess || previous+1 == guess)
				{
					return previous;
				}
			}
		}
		for (;;)
		{
			int previous=guess;
			// Squaring in long keeps large guesses from overflowing.
			long square=(long)guess*previous;
			long numerator=square+a;
			int divisor=previous<<1;
			guess=(int)(numerator/divisor);
			if (previous == guess || previous+1 == guess)
				return previous;
		}
	}

	public static int distanceSquared(int dx, int dy)
	{
		return dx * dx + dy * dy;
	}
}
