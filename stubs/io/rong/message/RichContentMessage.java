// Stand-in for the RongCloud IM rich content message type (io.rong.message.RichContentMessage),
// which no registry serves. Only the type is used so far (instanceof checks on sent messages).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * Abstract and empty in this stub, unlike RongCloud's, which is a concrete class made through
 * obtain.
 */
public abstract class RichContentMessage extends MessageContent {
}
