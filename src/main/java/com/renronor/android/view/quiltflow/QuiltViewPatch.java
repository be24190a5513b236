/*
 * Value object that gives a patch's width and height ratios from its grid position alone. init is
 * the only way to create one.
 */
package com.renronor.android.view.quiltflow;

/**
 * Size of one quilt patch, in units of the grid's column width. Columns do not stretch, so a
 * patch is one column wide; the height varies by row (every third row, from the first, is two
 * units tall), and both patches of a row share it, so rows line up.
 */
public class QuiltViewPatch
{
	private final int mWidthRatio;
	private final int mHeightRatio;

	private QuiltViewPatch(int widthRatio, int heightRatio)
	{
		mWidthRatio = widthRatio;
		mHeightRatio = heightRatio;
	}

	public static QuiltViewPatch init(int position, int numColumns)
	{
		// numColumns must be positive, since 0 throws ArithmeticException. With 2 columns,
		// position 5 is row 2 and gets height 1, while position 6 is row 3 and gets height 2.
		int row = position / numColumns;
		return new QuiltViewPatch(1, row % 3 == 0 ? 2 : 1);
	}

	public int getWidthRatio()
	{
		return mWidthRatio;
	}

	public int getHeightRatio()
	{
		return mHeightRatio;
	}
}
