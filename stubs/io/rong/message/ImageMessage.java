// Stand-in for the RongCloud IM image message type (io.rong.message.ImageMessage), which no registry
// serves. Only the type is used so far (instanceof checks on sent messages).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public abstract class ImageMessage extends MessageContent {
}
