/*
 * Holds one map layer's id, display name and display settings, all fixed at construction and read
 * back through getters. The long constructor sets every setting; the three-argument one sets only
 * id, name and vector flag and leaves the rest at their field defaults; the six-argument one
 * delegates to the long one with active true, not world-wide, and zero frame and skip counts. The
 * static canAnimate decides by id alone, apart from the per-instance animate flag that the
 * instance canAnimate returns.
 */
package com.aws.me.lib.data;

public class Layer {

	private String id = null;
	private String userName = null;
	private boolean isVector = false;
	private boolean animate = false;
	private boolean supportsLegend = false;
	private int order = 0;
	/**
	 * 32 survives only through the three-argument constructor and clone; the other constructors
	 * overwrite it.
	 */
	private int maxAnimationIndex = 32;
	private boolean worldWide = false;
	private boolean isActive = true;
	private int numAnimationFrames = 0;
	private int animationSkipCount = 0;
	
	/**
	 * This path always leaves isVector false, whatever the other arguments are.
	 */
	public Layer(String id, String userName, int order, boolean animate, boolean supportsLegend, boolean isActive, int maxAnimationIndex, boolean worldWide, int numAnimationFrames, int animationSkipCount) {
		this.id = id;
		this.userName = userName;
		isVector = false;
		this.order = order;
		this.animate = animate;
		this.supportsLegend = supportsLegend;
		this.isActive = isActive;
		this.maxAnimationIndex = maxAnimationIndex;
		this.worldWide = worldWide;
		this.numAnimationFrames = numAnimationFrames;
		this.animationSkipCount = animationSkipCount;
	}
	
	public Layer(String id, String userName, boolean isVector) {
		this.id = id;
		this.userName = userName;
		this.isVector = isVector;
	}
	
	public Layer(String id, String userName, int order, boolean animate, boolean supportsLegend, int maxAnimationIndex) {
		this(id, userName, order, animate, supportsLegend, true, maxAnimationIndex, false, 0, 0);
	}
	
	/**
	 * The parameter type is Layer, so this overloads Object.equals rather than overriding it.
	 * Matches on id alone, and is false when the argument or this layer's id is null.
	 */
	public boolean equals(Layer layer) {
		return layer != null && id != null ? id.equals(layer.id): false;
	}
	
	public boolean isWorldWide() {
		return worldWide;
	}

	/**
	 * Returns false for null and for a fixed set of ids, and true for every other layer, even one
	 * built with animate false.
	 */
	public static boolean canAnimate(Layer layer) {
		if (layer == null)
			return false;
		else if ("19".equals(layer.id))
			return false;
		else if ("26".equals(layer.id))
			return false;
		else if("-1".equals(layer.id))
			return false;
		else
			return true;
	}

	public int getMaxAnimationIndex() {
		return maxAnimationIndex;
	}
	
	public boolean supportsLegend() {
		return supportsLegend;
	}

	public boolean canAnimate() {
		return animate;
	}

	public boolean isActive() {
		return isActive;
	}
	
	public int getOrder() {
		return order;
	}

	/**
	 * A fixed set of ids map to other id strings; any other id, null included, comes back
	 * unchanged.
	 */
	public String getHistoricalId() {
		String historicalId = id;

		if ("45".equals(id)) {
			historicalId = "Streamer_1_20201";
		} else if ("1".equals(id)) {
			historicalId = "Streamer_1_10000";
		} else if ("52".equals(id)) {
			historicalId = "Streamer_1_20000";
		} else if ("14".equals(id)) {
			historicalId = "Streamer_1_10007";
		} else if ("11".equals(id)) {
			historicalId = "Streamer_1_10011";
		} else if ("19".equals(id)) {
			historicalId = "Streamer_1_10401";
		} else if ("26".equals(id)) {
			historicalId = "Streamer_1_10408";
		} else if ("17".equals(id)) {
			historicalId = "Streamer_1_10018";
		}

		return historicalId;
	}
	
	public String getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Only id, name and vector flag carry over, so order, animation, legend, active and world-wide
	 * settings revert to the field defaults in the copy.
	 */
	public Object clone() {
		return new Layer(this.id, this.userName, this.isVector);
	}

	public boolean isVector() {
		return this.isVector;
	}

	/**
	 * @return the numAnimationFrames
	 */
	public int getNumAnimationFrames() {
		return numAnimationFrames;
	}

	/**
	 * @return the animationSkipCount
	 */
	public int getAnimationSkipCount() {
		return animationSkipCount;
	}

}
