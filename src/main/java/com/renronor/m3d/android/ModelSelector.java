/*
 * Turns taps on the 3D mall scene into selections and animated camera moves, and drives the cyclic
 * switches between view modes and between camera modes. selectMesh routes each tapped model to a
 * select or double-click handler by its type and, for shops, by its shape value; double-clicks
 * mostly end in a zoom overload that queues distance and target animations on the shared Animator.
 * switchViewOutside and switchCamera share the switching flag, so only one switch of either kind
 * runs at a time, and completion callbacks on the queued animations clear it and commit the next
 * mode. Camera state lives on the OpenglRenderer singleton, and setIndoorActivity must be called
 * before any path that reports to the activity.
 */
package com.renronor.m3d.android;

import com.renronor.m3d.android.appModel.FloorModel;
import com.renronor.m3d.android.appModel.IconModel;
import com.renronor.m3d.android.appModel.LocationModel;
import com.renronor.m3d.android.appModel.MallModel;
import com.renronor.m3d.android.appModel.ShopModel;
import com.renronor.m3d.android.interfaces.IndoorActivityM3D;
import com.renronor.m3d.android.model.Model;
import com.renronor.m3d.android.util.AABB;
import com.renronor.m3d.android.util.Animation;
import com.renronor.m3d.android.util.AnimationBezier;
import com.renronor.m3d.android.util.Animator;
import com.renronor.m3d.android.util.ThirdPersonCamera;
import com.renronor.model.Shop;
import com.renronor.model.type.ShapeType;

public class ModelSelector {
	private static final float ANIMATION_POWER = 0.0f;

	public static final float DEFAULT_3D_CAMERA_ALPHA = (float) (Math.PI / 2);
	/**
	 * Starting camera beta of the 3D-to-2D switch and final beta of the 2D-to-landscape switch;
	 * the 2D end of both is π/2.
	 */
	public static final float DEFAULT_3D_CAMERA_BETA = 0.5f;
	/**
	 * Multiplies a shape's bounding radius to get the camera distance when double-clicking a
	 * background shape, and a floor's radius when leaving landscape; for a radius of 400 the
	 * camera ends 600 away.
	 */
	public static final float BG_3D_ZOOM_DISTANCE_RATIO = 1.5f;
	public static final float BG_LANDSCAPE_ZOOM_DISTANCE_RATIO = 2f;

	static final float CAMERA_MIN_DISTANCE_3D2D = 200;

	static final float CAMERA_MAX_DISTANCE_3D2D_RATIO = 2;
	static final float CAMERA_MAX_DISTANCE_LANDSCAPE_RATIO = 3;
	static final float CAMERA_MIN_DISTANCE_LANDSCAPE = 200;
	static final float SHOP_ZOOM_DISTANCE_RATIO = 3;
	static final float ICON_ZOOM_DISTANCE = 300;
	static final long SWITCH_VIEW_ANIMATION_TIME = 500;
	static final long SWITCH_CAMERA_ANIMATION_TIME = 500;

	/**
	 * Scale for zoom's duration: a target move of 200 (summed over the three axes) or a distance
	 * change of 200 each adds the full 500 ms, and the total is capped at 500 ms.
	 */
	static final long DOUBLE_CLICK_ZOOM_MAX_TIME = 500;
	static final long DOUBLE_CLICK_ZOOM_MAX_TARGET_DISTANCE = 200;
	static final long DOUBLE_CLICK_ZOOM_MAX_VIEW_DISTANCE = 200;

	/**
	 * switchViewOutside cycles these in order View3D, View2D, ViewLandscape, and back to View3D.
	 */
	public enum ViewMode {
		View3D, View2D, ViewLandscape
	};

	/**
	 * switchCamera moves CameraLocate to CameraFollow, then alternates between CameraFollow and
	 * CameraCompass; CameraLocate comes back only through resetCameraMode.
	 */
	public enum CameraMode {
		CameraLocate, CameraFollow, CameraCompass
	}

	private IndoorActivityM3D indoorActivity;
	private final TouchDetector touchDetector;
	private final Animator animator;

	/**
	 * Set when a view or camera switch starts and cleared by that switch's completion callback;
	 * while set, further switches are refused and landscape double-clicks are ignored.
	 */
	boolean switching = false;

	/**
	 * viewMode keeps the mode being left until the switch animation finishes, then takes
	 * nextViewMode.
	 */
	ViewMode viewMode = ViewMode.View3D;
	ViewMode nextViewMode = ViewMode.View3D;

	private CameraMode cameraMode = CameraMode.CameraLocate;
	private CameraMode nextCameraMode = CameraMode.CameraLocate;

	/**
	 * Each is set by its own select handler and all three are cleared by resetSelectedState;
	 * setting one does not clear the others.
	 */
	private ShopModel selectedShopModel = null;
	private IconModel selectedIconModel = null;
	private LocationModel selectedLocationModel = null;

	public ModelSelector(final TouchDetector touchDetector, final Animator animator) {
		this.touchDetector = touchDetector;
		this.animator = animator;
	}

	/** 切り替え中は切り替え先の view mode を返す */
	ViewMode getViewMode() {
		return switching ? nextViewMode : viewMode;
	}

	/**
	 * Unlike getCameraMode, reports the mode still in effect while a camera switch animates.
	 */
	public CameraMode getCurrentCameraMode() {
		return cameraMode;
	}

	/** 切り替え中は切り替え先の camera mode を返す */
	public CameraMode getCameraMode() {
		return switching ? nextCameraMode : cameraMode;
	}

	/**
	 * Drops straight back to CameraLocate without an animation and stops location tracking;
	 * indoorActivity must already be set.
	 */
	public void resetCameraMode() {
		cameraMode = CameraMode.CameraLocate;
		indoorActivity.setCameraSwitcherImageDeferred();
		indoorActivity.cancelMyLocationTracking();
	}

	void setIndoorActivity(final IndoorActivityM3D indoorActivity) {
		this.indoorActivity = indoorActivity;
	}

	/** 選択状態をすべて解除する */
	public void resetSelectedState() {
		selectedShopModel = null;
		selectedIconModel = null;
		selectedLocationModel = null;
		// Also clears the selected shop held in the renderer's parameters.
		OpenglRenderer.getParameter().setSelectedShop(null, null);
	}

	public ShopModel getSelectedShopModel() { return selectedShopModel; }

	public IconModel getSelectedIconModel() { return selectedIconModel; }

	public LocationModel getSelectedLocationModel() { return selectedLocationModel; }

	/**
	 * Double-click state is read once from the touch detector up front. Models other than shops,
	 * icons and the location marker, including null, fall into the nothing branch; shop shapes
	 * other than background and store types are ignored.
	 */
	public void selectMesh(final Model model, final MallModel mallModel) {
		final boolean bIsDoubleClicked = touchDetector.isDoubleClicked();
		if (model instanceof ShopModel) {
			final ShopModel shopModel = (ShopModel) model;
			final Shop shop = shopModel.getShop();

			if (bIsDoubleClicked) {
				// In landscape a double-click on any shop leaves landscape by zooming to the floor
				// that holds it; if no floor id matches, nothing happens.
				if (viewMode == ViewMode.ViewLandscape) {
					for (final FloorModel floorModel: mallModel.getFloorModels()) {
						if (floorModel.getFloor().getId() == shop.getFloorId()) {
							// A switch already running wins, and the selection is not reset in
							// that case.
							if (switching) {
								return;
							}
							switching = true;
							resetSelectedState();
							switchViewFromLandscape(floorModel);
							return;
						}
					}
				} else {
					if (shop.getT() == ShapeType.BG.getValue()) {
						doubleClickBg(shopModel);
					} else if (shop.getT() == ShapeType.STR.getValue()) {
						doubleClickShop(shopModel);
					}
				}
			} else {
				if (shop.getT() == ShapeType.BG.getValue()) {
					selectBg(shopModel);
				} else if (shop.getT() == ShapeType.STR.getValue()) {
					selectShop(shopModel);
				}
			}
		} else if (model instanceof IconModel) {
			if (bIsDoubleClicked) {
				doubleClickIcon((IconModel)model);
			} else {
				selectIcon((IconModel)model);
			}
		} else if (model instanceof LocationModel) {
			if (bIsDoubleClicked) {
				doubleClickLocation((LocationModel)model);
			} else {
				selectMyLocation((LocationModel)model);
			}
		} else {
			if (bIsDoubleClicked) {
				doubleClickNothing();
			} else {
				selectNothing();
			}
		}
	}

	private void selectMyLocation(final LocationModel locationModel) {
		selectedLocationModel = locationModel;
        indoorActivity.showMyLocationPopupDeferred();
	}

	private void selectNothing() {
	}

	private void selectShop(final ShopModel shopModel) {
		selectedShopModel = shopModel;
		OpenglRenderer.getParameter().setSelectedShop(shopModel.getShop(), null);
	}

	private void selectBg(final ShopModel bg) {
	}

	private void selectIcon(final IconModel iconModel) {
		selectedIconModel = iconModel;
		OpenglRenderer.getParameter().setSelectedShop(iconModel.getIcon(), null);
	}

	private void doubleClickNothing() {
		final ThirdPersonCamera camera = OpenglRenderer.getInstance().getCamera();
		OpenglRenderer.getInstance().setTouchEnabled(false);
		// Zooms out to half again the current distance, e.g. 400 to 600, over the view-switch
		// time, with no target move.
		animator.addAnimation(new DistanceAnimation(SWITCH_VIEW_ANIMATION_TIME, camera.getDistance(), 1.5f * camera.getDistance()));
	}

	private void doubleClickShop(final ShopModel shopModel) {
		final AABB aabb = shopModel.getAABB();

		// The box's mx and my become the x and z of the look-at point, with y set 10 above the
		// floor height; the distance is three times the bounding radius.
		zoom(aabb.r() * SHOP_ZOOM_DISTANCE_RATIO, new float[] { aabb.mx(), shopModel.getFloorHeight() + 10, aabb.my() });
	}

	private void doubleClickBg(final ShopModel shopModel) {
		final AABB aabb = shopModel.getAABB();

		zoom(aabb.r() * BG_3D_ZOOM_DISTANCE_RATIO, new float[] { aabb.mx(), shopModel.getFloorHeight() + 10, aabb.my() });
	}

	public void doubleClickLocation(final LocationModel locationModel) {
		final float[] locationPos = locationModel.getLocation();
		zoom(ICON_ZOOM_DISTANCE, locationPos);
	}

	private void doubleClickIcon(final IconModel iconModel) {
		final Shop icon = iconModel.getIcon();
		float[] lr = { 0, 0 };
		// Icon position falls back to (0, 0) when lr is missing or has fewer than two entries; the
		// icon target sits 11 above the floor rather than 10.
		if (icon.getLr() != null && icon.getLr().length > 1) {
			lr[0] = icon.getLr()[0];
			lr[1] = icon.getLr()[1];
		}

		zoom(ICON_ZOOM_DISTANCE, new float[] { lr[0], iconModel.getFloorHeight() + 11, lr[1] });
	}

	public void focusShop(final ShopModel shopModel) {
		final AABB aabb = shopModel.getAABB();

		// Same zoom as a shop double-click, but selection happens only when the trailing callback
		// animation finishes, after a duration matching the zoom.
		zoom(aabb.r() * SHOP_ZOOM_DISTANCE_RATIO, new float[] { aabb.mx(), shopModel.getFloorHeight() + 10, aabb.my() },
			new Runnable() {
				@Override
				public void run() {
					selectShop(shopModel);
				}
			}
		);
	}

	public void focusIcon(final IconModel iconModel) {
		final Shop icon = iconModel.getIcon();
		float[] lr = { 0, 0 };
		if (icon.getLr() != null && icon.getLr().length > 1) {
			lr[0] = icon.getLr()[0];
			lr[1] = icon.getLr()[1];
		}

		// As doubleClickIcon, then selects the icon once the zoom's duration has passed.
		zoom(ICON_ZOOM_DISTANCE, new float[] { lr[0], iconModel.getFloorHeight() + 11, lr[1] },
			new Runnable() {
				@Override
				public void run() {
					selectIcon(iconModel);
				}
		});
	}

	/**
	 * ２D/３D ビュー切り替えを呼び出し.
	*/
	public boolean switchViewOutside(final MallModel mallModel) {
		boolean ret;

		// Returns false without doing anything while any view or camera switch is running;
		// otherwise it returns true.
		if (switching) {
			ret = false;
		} else {
			switching = true;
			// Selection is dropped before every view switch.
			resetSelectedState();

			switch (viewMode) {
				case View3D: {
					// 3D から 2D へ
					OpenglRenderer.getInstance().setTouchEnabled(false);
					nextViewMode = ViewMode.View2D;

					// アニメーション開始
					final float baSrc = 0;
					// 3D to 2D raises billboard beta from 0 to π/2 and camera beta from the
					// default to π/2 together, and turns camera alpha to π/2.
					final float baDst = (float)(Math.PI / 2);
					final float caSrc = OpenglRenderer.getInstance().getCamera().getAlpha();
					final float caDst = (float)(Math.PI / 2);
					final float cbSrc = DEFAULT_3D_CAMERA_BETA;
					final float cbDst = (float)(Math.PI / 2);

					viewMode = ViewMode.View3D;
					indoorActivity.setDimenSwitcherImageDeferred();

					// The finish override commits nextViewMode, refreshes the switcher image and
					// clears switching before the base finish runs.
					animator.addAnimation(new AngleAnimation(SWITCH_VIEW_ANIMATION_TIME, true, true, true, baSrc, caSrc, cbSrc, baDst, caDst, cbDst) {
						@Override
						public void finish() {
							viewMode = nextViewMode;
							indoorActivity.setDimenSwitcherImageDeferred();
							switching = false;
							super.finish();
						}
					});
					ret = true;
					break;
				}

				case View2D: {
					// Uses the floor at the renderer's current floor index; the zoom to that
					// floor's centre at twice its radius runs alongside the angle animation for
					// the same 500 ms.
					final FloorModel floorModel = mallModel.getFloorModels().get(OpenglRenderer.getParameter().getCurrentFloorIndex());

					OpenglRenderer.getInstance().floorRefresh();

					final AABB aabb = floorModel.getAABB();
					zoom(aabb.r() * CAMERA_MAX_DISTANCE_3D2D_RATIO,
						new float[] { aabb.mx(), floorModel.getFloorHeight() + 10, aabb.my() }, SWITCH_VIEW_ANIMATION_TIME);
					OpenglRenderer.getInstance().setTouchEnabled(false);
					nextViewMode = ViewMode.ViewLandscape;

					// アニメーションの目標値を設定
					final float baSrc = (float)(Math.PI / 2);
					// Reverse of the 3D-to-2D angles: billboards back to 0 and camera beta down to
					// the default, ending in landscape.
					final float baDst = 0;
					final float cbSrc = (float)(Math.PI / 2);
					final float cbDst = DEFAULT_3D_CAMERA_BETA;
					final float caSrc = OpenglRenderer.getInstance().getCamera().getAlpha();
					final float caDst = (float)(Math.PI / 2);
					viewMode = ViewMode.View3D;

					indoorActivity.setDimenSwitcherImageDeferred();
					animator.addAnimation(new AngleAnimation(SWITCH_VIEW_ANIMATION_TIME, true, true, true, baSrc, caSrc, cbSrc, baDst, caDst, cbDst) {
						@Override
						public void finish() {
							viewMode = nextViewMode;
							indoorActivity.setDimenSwitcherImageDeferred();
							switching = false;
							super.finish();
						}
					});
					ret = true;
					break;
				}

				case ViewLandscape: {
					// Landscape is left through a zoom only, with no angle animation.
					final FloorModel floorModel = mallModel.getFloorModels().get(OpenglRenderer.getParameter().getCurrentFloorIndex());
					switchViewFromLandscape(floorModel);
					ret = true;
					break;
				}
				default:
					ret = true;
					break;
			}
		}
		return ret;
	}

	private void switchViewFromLandscape (final FloorModel floorModel) {
		// nextViewMode is set first so getViewMode already reports View3D during the zoom, since
		// both callers have set switching.
		nextViewMode = ViewMode.View3D;
		final AABB aabb = floorModel.getAABB();
		// The zoom takes exactly SWITCH_VIEW_ANIMATION_TIME rather than a distance-scaled time,
		// and the callback animation of the same length ends the switch.
		zoom(aabb.r() * BG_3D_ZOOM_DISTANCE_RATIO,
			new float[] { aabb.mx(), floorModel.getFloorHeight() + 10, aabb.my() }, SWITCH_VIEW_ANIMATION_TIME,
			new Runnable() {
				@Override
				public void run() {
					switching = false;
					viewMode = ViewMode.View3D;
					indoorActivity.setDimenSwitcherImageDeferred();
					OpenglRenderer.getInstance().floorRefresh();
				}
			});
	}

	/**
	 * camera mode を循環切り替え
	 */
	public boolean switchCamera() {
		boolean ret = false;
		// Returns true when a switch was started and false while any view or camera switch runs;
		// selection is cleared before each started switch.
		if (!switching) {
			resetSelectedState();

			switch(cameraMode) {
				case CameraLocate: {
					// ロケート -> 追従
					nextCameraMode = CameraMode.CameraFollow;
					switching = true;

					// Locate to Follow glides the camera target from its current point to the
					// user's location; tracking starts only once it arrives.
					animator.addAnimation(new TargetAnimation(SWITCH_CAMERA_ANIMATION_TIME,
						OpenglRenderer.getInstance().getCamera().getTarget(),
						OpenglRenderer.getInstance().getLocationModel().getLocation()) {
						@Override
						public void finish() {
							indoorActivity.setCameraSwitcherImageDeferred();
                            indoorActivity.startMyLocationTracking();
                            cameraMode = nextCameraMode;
							switching = false;
							super.finish();
						}
					});
					break;
				}
				case CameraFollow:
				{
					// 追従 -> コンパス
					nextCameraMode = CameraMode.CameraCompass;
					switching = true;
					// Only camera alpha is applied (the flags are billboard beta, camera alpha,
					// camera beta), so the zero endpoints of the other two slots are ignored;
					// Follow to Compass turns alpha to π/2.
					animator.addAnimation(new AngleAnimation(SWITCH_CAMERA_ANIMATION_TIME, false, true, false,
						0, OpenglRenderer.getInstance().getCamera().getAlpha(), 0,
						0, (float)(Math.PI / 2), 0
					) {
						@Override
						public void finish() {
							indoorActivity.setCameraSwitcherImageDeferred();
							cameraMode = nextCameraMode;
							switching = false;
							super.finish();
						}
					});
					break;
				}
				case CameraCompass: {
					// コンパス -> 追従
					nextCameraMode = CameraMode.CameraFollow;
					switching = true;
					// Compass to Follow turns camera alpha to the location model's theta.
					animator.addAnimation(new AngleAnimation(SWITCH_CAMERA_ANIMATION_TIME, false, true, false,
							0, OpenglRenderer.getInstance().getCamera().getAlpha(), 0,
							0, OpenglRenderer.getInstance().getLocationModel().getTheta(), 0
					) {
						@Override
						public void finish() {
							indoorActivity.setCameraSwitcherImageDeferred();
							cameraMode = nextCameraMode;
							switching = false;
							super.finish();
						}
					});
					break;
				}
			}
			ret = true;
		}
		return ret;
	}

	/** カメラアニメーションの時間を返す. */
	private long zoom(final float targetDistance, final float[] targetTarget) {
		// Duration follows how far the camera must travel. Example: a target move summing 100 over
		// the three axes gives 500*100/200 = 250 ms, a distance change from 300 to 350 gives 125
		// ms, total 375 ms; a 300 target move alone gives 750, capped to 500. No move at all gives
		// 0.
		final ThirdPersonCamera camera = OpenglRenderer.getInstance().getCamera();
		final float distanceSrc = camera.getDistance();	// カメラからの距離
		final float[] targetSrc = camera.getTarget();	// カメラが見る仮想の注視点

		final float distanceDifference = Math.abs(targetDistance - distanceSrc);

		float targetDifference = 0;
		// Manhattan distance between old and new look-at points; both arrays need at least three
		// entries.
		for (int i = 0; i != 3; ++i) {
			targetDifference += Math.abs(targetTarget[i] - targetSrc[i]);
		}

		long time = 0;
		time += (long) (DOUBLE_CLICK_ZOOM_MAX_TIME * targetDifference / DOUBLE_CLICK_ZOOM_MAX_TARGET_DISTANCE);
		time += (long) (DOUBLE_CLICK_ZOOM_MAX_TIME * distanceDifference / DOUBLE_CLICK_ZOOM_MAX_VIEW_DISTANCE);

		if (time > DOUBLE_CLICK_ZOOM_MAX_TIME) {
			time = DOUBLE_CLICK_ZOOM_MAX_TIME;
		}

		//	アニメーションの目標値を設定
		animator.addAnimation(new DistanceAnimation(time, distanceSrc, targetDistance));
		animator.addAnimation(new TargetAnimation(time, targetSrc, targetTarget));

		return time;
	}

	/**
	 * Same two animations with a caller-chosen duration and no cap, used where the zoom must match
	 * the 500 ms view-switch length.
	 */
	void zoom(final float targetDistance, final float[] targetTarget, final long time) {
		final ThirdPersonCamera camera = OpenglRenderer.getInstance().getCamera();
		final float distanceSrc = camera.getDistance();	// カメラからの距離
		final float[] targetSrc = camera.getTarget();	// カメラが見る仮想の注視点

		//	アニメーションの目標値を設定
		animator.addAnimation(new DistanceAnimation(time, distanceSrc, targetDistance));
		animator.addAnimation(new TargetAnimation(time, targetSrc, targetTarget));
	}

	/** カメラアニメーションの時間を返す(ms)*/
	private long zoom(final float targetDistance, final float[] targetPosition, final Runnable runnable) {
		// Returns the same duration the zoom used.
		final long time = zoom(targetDistance, targetPosition);

		// A no-op animation of the zoom's length exists only to run the runnable from its finish
		// callback; its update does nothing.
		animator.addAnimation(new Animation(time) {
			@Override
			public void start() {
			}

			@Override
			public boolean update(final float percent, final long deltaTime) {
				return false;
			}

			@Override
			public void finish() {
				runnable.run();
			}
		});
		return time;
	}

	/**
	 * As the runnable overload above, but with a fixed duration instead of a distance-scaled one.
	 */
	private void zoom(final float targetDistance, final float[] targetPosition, final long time, final Runnable runnable) {
		zoom(targetDistance, targetPosition, time);

		animator.addAnimation(new Animation(time) {
			@Override
			public void start() {}

			@Override
			public boolean update(final float percent, final long deltaTime) { return false; }

			@Override
			public void finish() { runnable.run(); }
		});
	}

	/**
	 * Moves dst by a whole number of turns so it lies within π of src, making the interpolation
	 * take the short way round. Example: src 0.1, dst 6.2: IEEEremainder(-6.1, 2π) is about 0.183,
	 * and the result 0.1 - 0.183 = -0.083 equals 6.2 - 2π, a turn of 0.18 instead of 6.1.
	 */
	private static float properTargetAngle(final double src, final double dst)
	{
		final double DOUBLE_PI = Math.PI * 2.0;

		// IEEEremainder gives the remainder nearest zero, so delta is about -π..π; the branches
		// pull back any value beyond ±π.
		double delta = Math.IEEEremainder(src - dst, DOUBLE_PI);
		if (delta > 0) {
			if (delta > Math.PI) {
				delta -= DOUBLE_PI;
			}
		} else {
			if (delta < -Math.PI) {
				delta += DOUBLE_PI;
			}
		}
		return (float)(src - delta);
	}

	/**
	 * Animates the camera's distance alone, as a one-slot value.
	 */
	private class DistanceAnimation extends AnimationBezier {
		public DistanceAnimation(final long length, final float src, final float target) {
			super(length, ANIMATION_POWER, new float[] { src }, new float[] { target },
				new UpdateListener() {
					@Override
					public boolean update(final float[] value) {
						OpenglRenderer.getInstance().getCamera().setDistance(value[0]);
						return true;
					}

					@Override
					public void finish() {
						OpenglRenderer.getInstance().setTouchEnabled(true);
					}
				});
			// Touch is turned off as soon as the animation is built, before it is queued, and
			// turned back on by the listener's finish.
			OpenglRenderer.getInstance().setTouchEnabled(false);
		}
	}

	/**
	 * Animates the camera's look-at point; src and target must have at least three components, and
	 * finishing refreshes the floor.
	 */
	private class TargetAnimation extends AnimationBezier {
		public TargetAnimation(final long length, final float[] src, final float[] target) {
			super(length, ANIMATION_POWER, src, target,
				new UpdateListener() {
					@Override
					public boolean update(final float[] value) {
						OpenglRenderer.getInstance().getCamera().setTarget(value[0], value[1], value[2]);
						return true;
					}

					@Override
					public void finish() {
						OpenglRenderer.getInstance().setTouchEnabled(true);
						OpenglRenderer.getInstance().floorRefresh();
					}
				});
			OpenglRenderer.getInstance().setTouchEnabled(false);
		}
	}

	/**
	 * Interpolates three angles together, billboard beta, camera alpha and camera beta, in that
	 * slot order; the three flags decide which slots are written, so disabled slots can be given
	 * any value.
	 */
	private class AngleAnimation extends AnimationBezier {
		public AngleAnimation(final long length, final boolean billboardBetaEnabled, final boolean cameraAlphaEnabled, final boolean cameraBetaEnabled, final float baSrc, final float caSrc, final float cbSrc, final float baDst, final float caDst, final float cbDst) {
			// Destinations pass through properTargetAngle so each angle turns the short way.
			super(length, ANIMATION_POWER,
					new float[] { baSrc, caSrc, cbSrc },
					new float[] { properTargetAngle(baSrc, baDst), properTargetAngle(caSrc, caDst), properTargetAngle(cbSrc, cbDst) },
					new UpdateListener() {
						@Override
						public void finish() {
							// The listener clears switching as well, besides any finish override
							// on the enclosing animation.
							switching = false;
							OpenglRenderer.getInstance().setTouchEnabled(true);
							OpenglRenderer.getInstance().floorRefresh();
						}

						@Override
						public boolean update(final float[] value) {
							if (billboardBetaEnabled) {
								OpenglRenderer.getInstance().setBillboardBeta(value[0]);
							}
							if (cameraAlphaEnabled) {
								OpenglRenderer.getInstance().getCamera().setAlpha(value[1]);
							}
							if (cameraBetaEnabled) {
								OpenglRenderer.getInstance().getCamera().setBeta(value[2]);
							}
							return true;
						}
					});
			OpenglRenderer.getInstance().setTouchEnabled(false);
		}
	}
}
