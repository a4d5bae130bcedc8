package its.element;

import its.backbone.frame.ItsFrame;

/** Something that ITS frames can be handed to, such as a {@link its.element.FrameQueue}.
  */

public interface FrameTarget {

  /** Takes a frame.
    @param frame The frame.
    */
  void add(ItsFrame frame);
}
