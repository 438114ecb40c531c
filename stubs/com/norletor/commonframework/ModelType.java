/*
 * Stand-in for the board platform's com.norletor.commonframework.ModelType: the board models that
 * this app tells apart.
 */
package com.norletor.commonframework;

public enum ModelType {
    iQV811(false, false),
    iQH811(false, false),
    iQM995(false, true),
    AM50(true, false),
    AM40(true, false),
    Unknown(false, false);

    private final boolean amx;
    private final boolean platform995;

    ModelType(boolean amx, boolean platform995) {
        this.amx = amx;
        this.platform995 = platform995;
    }

    /**
     * @return the model of that name, or Unknown
     */
    public static ModelType fromName(String name) {
        for (ModelType model : values()) {
            if (model.name().equals(name)) {
                return model;
            }
        }
        return Unknown;
    }

    /** The AM models are panel boards with a scaler of their own. */
    public boolean isScalerBoard() {
        return amx;
    }

    public boolean isAMx() {
        return amx;
    }

    public boolean isPlatform995() {
        return platform995;
    }
}
