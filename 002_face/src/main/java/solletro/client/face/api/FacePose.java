package solletro.client.face.api;

import com.mojang.blaze3d.vertex.PoseStack;

/** How the host moved a model this frame, as the face needs it to sit on the posed head. */
@FunctionalInterface
public interface FacePose {
    /** Moves the stack as the host moved the whole model, before the head's own transform. */
    void apply(PoseStack stack);
}
