package com.renronor.util.algorithm;

import com.renronor.model.Point2D;

/**
 * 便捷几何运算方法
 * 
 */
public class GeometryLib {

	/**
	 * 计算p到线段AB的距离，并给出p在AB上的垂足坐标
	 * @param ax
	 * @param ay
	 * @param bx
	 * @param by
	 * @param px
	 * @param py
	 * @return 3个元素：垂足之x，垂足之y，距离
	 */
	public final static double[] pointToLine(double ax, double ay, double bx, double by, double px, double py) {
		// Layout is [foot x, foot y, distance], and every branch below fills all three.
		double[] out = new double[3];

		// 特殊情形1，p在AB上
		double ab = distance(ax, ay, bx, by);
		double ap = distance(ax, ay, px, py);
		double bp = distance(bx, by, px, py);
		// This is exact double equality, so only a p that lands exactly on AB in floating point
		// takes this branch. It also catches A, B and p all coinciding, before the degenerate test
		// below.
		if (bp + ap == ab) {
			out[0] = px;
			out[1] = py;
			out[2] = 0.0;
			return out;
		}

		// 特殊情形2，AB点重合
		if (ab <= 0.000001) {
			out[0] = ax;
			out[1] = ay;
			out[2] = ap;
			return out;
		}

		// 特殊情形3，P投影在AB外
		if (bp * bp >= ab * ab + ap * ap) {
			out[0] = ax;
			out[1] = ay;
			out[2] = ap;
			return out;
		}

		// Same test at B.
		if (ap * ap >= ab * ab + bp * bp) {
			out[0] = bx;
			out[1] = by;
			out[2] = bp;
			return out;
		}

		// 计算垂距（海伦公式求面积）
		double y = (ab + ap + bp) / 2;
		// Rounding can leave the product just below 0 for p on or next to AB; that is a distance of 0.
		out[2] = (2 / ab) * Math.sqrt(Math.max(0, y * (y - ab) * (y - ap) * (y - bp)));

		// 计算垂脚
		double ae = by - ay;
		double eb = ax - bx;
		double zc = bx * ay - by * ax;

		out[0] = (eb * eb * px - ae * eb * py - ae * zc) / (ae * ae + eb * eb);
		out[1] = (-ae * eb * px + ae * ae * py - eb * zc) / (ae * ae + eb * eb);

		return out;
	}

	public final static double distance(double x1, double y1, double x2, double y2) {
		return Math.sqrt(distanceSquare(x1, y1, x2, y2));
	}

	public final static double distanceSquare(double x1, double y1, double x2, double y2) {
		return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
	}

	public final static boolean doubleEquals(double d1, double d2) {
		// The tolerance is an absolute 0.0001, a float literal widened to double, whatever the
		// size of the values compared.
		return Math.abs(d1 - d2) < 0.0001f;
	}

	/**
	 * 过两点的直线方程，返回3个参数。
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return 3参数表示:直线方程为 a*x+b*y+c=0，b>0 或 b=0,a>=0
	 */
	public final static double[] lineParameter(double x1, double y1, double x2, double y2) {
		double[] out = new double[3];
		// a·x1 + b·y1 + c works out to 0, and likewise at (x2,y2). Equal input points give
		// all-zero coefficients.
		out[0] = y2 - y1;
		out[1] = x1 - x2;
		out[2] = (x2 - x1) * y1 - out[0] * x1;
		// Sign normalisation, so the same line always yields the same coefficient triple.
		if (out[1] < 0.) {
			out[0] = -out[0];
			out[1] = -out[1];
			out[2] = -out[2];
		} else if ((out[1] == 0.) && (out[0] < 0.)) {
			out[0] = -out[0];
			out[2] = -out[2];
		}
		return out;
	}

	/**
	 * 返回两直线交点坐标
	 * @param a1
	 * @param b1
	 * @param c1
	 * @param a2
	 * @param b2
	 * @param c2
	 * @return 交点x、y；两直线平行时为null
	 */
	public final static double[] lineIntersection(double a1, double b1, double c1, double a2, double b2, double c2) {
		double[] out = null;
		// Cramer's rule with s as the determinant. Example x−1=0 and y−2=0: s=1, result (1,2).
		// Lines with |s| < 0.0001 count as parallel.
		double s = a1 * b2 - a2 * b1;
		if (!doubleEquals(s, 0.)) {
			out = new double[2];
			out[0] = (b1 * c2 - b2 * c1) / s;
			out[1] = (c1 * a2 - c2 * a1) / s;
		}
		return out;
	}

	/**
	 * 在线段se上找到一合适的位置点，使其到A点和到B点的距离之比尽量符合权r1:r2。
	 * 
	 * @param x1
	 *            圆心1x
	 * @param y1
	 *            圆心1y
	 * @param r1
	 *            圆心1到取点离开半径比例
	 * @param x2
	 *            圆心2x
	 * @param y2
	 *            圆心2y
	 * @param r2
	 *            圆心2到取点离开半径比例
	 * @param x3
	 *            点1x
	 * @param y3
	 *            点1y
	 * @param x4
	 *            点2x
	 * @param y4
	 *            点2y
	 * @return 取到的点
	 */
	public final static Point2D pointOnPathFitPos(double x1, double y1, double r1, double x2, double y2, double r2, double x3, double y3, double x4,
			double y4) {

		Point2D p = null;
		// Weights within 0.0001 of each other take the equal-weights branch.
		if (doubleEquals(r1, r2)) {
			// 权相等：取直线se与由A、B坐标构造的辅助直线的交点
			double[] e1 = lineParameter(x3, y3, x4, y4);
			double la = x1 - x2;
			double lb = y1 - y2;
			double lc = (y2 * y2 - y1 * y1 + x2 * x2 - x1 * x1) / 2.0;
			// Same sign normalisation as lineParameter.
			if (lb < 0.) {
				la = -la;
				lb = -lb;
				lc = -lc;
			} else if ((lb == 0.) && (la < 0.)) {
				la = -la;
				lc = -lc;
			}
			double[] ed = lineIntersection(la, lb, lc, e1[0], e1[1], e1[2]);

			if (ed == null) { // 无交点时改用直线AB与直线se的交点
				double[] e2 = lineParameter(x1, y1, x2, y2);
				ed = lineIntersection(e2[0], e2[1], e2[2], e1[0], e1[1], e1[2]);
			}

			if (ed != null) {
				p = new Point2D();
				// Clamping each coordinate into the box spanned by s and e moves a point on line
				// se but outside the segment to the nearer end.
				p.setX((float) clampTo(x3, x4, ed[0]));
				p.setY((float) clampTo(y3, y4, ed[1]));
			} else { // 仍无交点，只能取中点
				p = new Point2D();
				p.setX((float) (x3 + x4) / 2.0f);
				p.setY((float) (y3 + y4) / 2.0f);
			}
		} else {
			// 权不等：到A、B距离之比为r1:r2的点构成一个圆，(pr1,pr2)与(pr3,pr4)为其直径两端
			double pr1 = (r1 * x2 + r2 * x1) / (r1 + r2);
			double pr2 = (r1 * y2 + r2 * y1) / (r1 + r2);
			// External division point. The failed equal-weights test keeps |r1 − r2| ≥ 0.0001, so
			// the divisor is nonzero.
			double pr3 = (r1 * x2 - r2 * x1) / (r1 - r2);
			double pr4 = (r1 * y2 - r2 * y1) / (r1 - r2);

			// 半径的平方
			double prr = distanceSquare(pr1, pr2, pr3, pr4) / 4.0;

			// 求圆与直线se的交点，s为参考点
			double dx = x4 - x3; // 参考矢量
			double dy = y4 - y3;

			// 圆心相对s点的偏移
			double cx = (pr1 + pr3) / 2.0 - x3;
			double cy = (pr2 + pr4) / 2.0 - y3;

			double dq = dx * dx + dy * dy;
			// Substituting s + t·(e−s) into the circle gives t² − 2u·t + v = 0, so d = u² − v is
			// the discriminant. dq is the squared length of se and must be nonzero.
			double u = (dx * cx + dy * cy) / dq;
			double v = (cx * cx + cy * cy - prr) / dq;

			double d = u * u - v;

			// 无解，则取se上离(pr1,pr2)最近的点
			if (d < 0) {
				double[] pd2 = pointToLine(x3, y3, x4, y4, pr1, pr2);
				p = new Point2D();
				p.setX((float) pd2[0]);
				p.setY((float) pd2[1]);
			} else {
				// 一般有两解
				double d2 = Math.sqrt(d);

				// The negated parameters, combined with the subtraction below, give s + (u −
				// √d)·(e−s) and s + (u + √d)·(e−s), the two roots.
				double t1 = -u + d2;
				double t2 = -u - d2;

				double x1a = x3 - dx * t1;
				double y1a = y3 - dy * t1;

				p = new Point2D();
				p.setX((float) clampTo(x3, x4, x1a));
				p.setY((float) clampTo(y3, y4, y1a));

				// d == 0 means the line only touches the circle, so the single solution is kept.
				if (d != 0) {
					double x2a = x3 - dx * t2;
					double y2a = y3 - dy * t2;

					Point2D p2a = new Point2D();
					p2a.setX((float) clampTo(x3, x4, x2a));
					p2a.setY((float) clampTo(y3, y4, y2a));

					boolean firstInside = clampTo(x3, x4, x1a) == x1a;
					boolean secondInside = clampTo(x3, x4, x2a) == x2a;
					if (firstInside && !secondInside) {
						// 仅第1解在线段se以内，保留第1解
					} else if (!firstInside && secondInside) {
						// 仅第2解在线段se以内，取第2解
						p = p2a;
					} else {
						// 选到A、B两点距离更接近r1、r2的解
						double rm = distance(p.getX(), p.getY(), x1, y1);
						double rn = distance(p.getX(), p.getY(), x2, y2);
						double drr = distanceSquare(rm, rn, r1, r2);
						double drr2 = distanceSquare(distance(p2a.getX(), p2a.getY(), x1, y1), distance(p2a.getX(), p2a.getY(), x2, y2), r1, r2);

						if (!(drr < drr2)) {
							p = p2a;
						}
					}
				}
			}
		}
		return p;
	}

	/**
	 * 将c限制在a与b之间
	 * @param a
	 * @param b
	 * @param c
	 * @return 限制后的值
	 */
	public final static double clampTo(double a, double b, double c) {
		// a and b may come in either order; clampTo(5, 1, 7) returns 5.
		double low = Math.min(a, b);
		double high = Math.max(a, b);
		return Math.min(Math.max(c, low), high);
	}

}
