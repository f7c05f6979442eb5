package com.efs.universal.EFSConnectsdk.service.capability;

/**
 * The TV's pointer, driven by relative moves in pixels. Nothing is answered.
 */
public interface MouseControl {
    void connectMouse();

    void move(double dx, double dy);

    void scroll(double dx, double dy);

    void click();
}
