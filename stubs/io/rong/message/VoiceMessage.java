// Stand-in for the RongCloud IM voice message type (io.rong.message.VoiceMessage), which no registry
// serves. Only the type is used so far (instanceof checks on sent messages).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * Abstract and empty in this stub, unlike RongCloud's, which is a concrete class made through
 * obtain.
 */
public abstract class VoiceMessage extends MessageContent {
}
