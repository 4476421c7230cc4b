// Stand-in for the RongCloud IM text message type (io.rong.message.TextMessage), which no registry
// serves. Only the type is used so far (instanceof checks on sent messages).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public abstract class TextMessage extends MessageContent {
}
