/*
 * Walks an emoji metadata tree one code point at a time to find emoji sequences. process moves
 * currentNode from baseNode down through child nodes. It returns 1 after a reset, 2 while a
 * sequence is still being matched, and 3 when a finished match has been saved in pendingSelector.
 * isPendingEmoji and getCurrentMetadata report on the sequence in progress, and getPendingMetadata
 * reports on the saved match.
 */
package unnamed;

import java.util.Arrays;

public final class EmojiInputState {
    public final EmojiMetadataNode baseNode;
    public EmojiMetadataNode currentNode;
    public final int[] allowedCodePoints;
    public EmojiMetadataNode pendingSelector;
    public final boolean strictMode;
    public int lastCodePoint;
    public int sequenceLength;
    /**
     * 1 means idle at the root and 2 means inside a sequence; reset always returns to 1 with
     * length 0.
     */
    public int state = 1;

    public EmojiInputState(EmojiMetadataNode node, boolean strict, int[] codePoints) {
        this.baseNode = node;
        this.currentNode = node;
        this.strictMode = strict;
        this.allowedCodePoints = codePoints;
    }

    public static boolean isVs16(int codePoint) {
        return codePoint == 65039;
    }

    public static boolean isVs15(int codePoint) {
        return codePoint == 65038;
    }

    public int process(int codePoint) {
        EmojiMetadataNode newNode = this.currentNode.getChild(codePoint);
        int result = 3;
        int i = this.state;
        if (i != 2) {
            if (newNode == null) {
                result = reset();
            } else {
                this.state = 2;
                this.currentNode = newNode;
                this.sequenceLength = 1;
                result = 2;
            }
        } else if (newNode != null) {
            this.currentNode = newNode;
            this.sequenceLength++;
            result = 2;
        } else if (isVs15(codePoint)) {
            // Inside a sequence, 65038 abandons it, while 65039 is absorbed without moving the
            // node or lengthening the sequence.
            result = reset();
        } else if (isVs16(codePoint)) {
            result = 2;
        } else if (this.currentNode.getMetadata() == null || (this.sequenceLength == 1 && !shouldAttemptEmoji())) {
            result = reset();
        } else {
            // A code point that continues nothing ends a viable match: the node is saved, the walk
            // resets, and result keeps its initial 3; the ending code point is not applied to the
            // tree.
            this.pendingSelector = this.currentNode;
            reset();
        }
        // This is recorded after the decision, so shouldAttemptEmoji inside process sees the
        // previous code point; for example, a length-1 non-default match followed by 65039 and
        // then an unmatched code point is saved, because lastCodePoint was 65039.
        this.lastCodePoint = codePoint;
        return result;
    }

    public EmojiMetadata getCurrentMetadata() {
        return this.currentNode.getMetadata();
    }

    /**
     * pendingSelector stays null until process first returns 3, so this must only be called after
     * that.
     */
    public EmojiMetadata getPendingMetadata() {
        return this.pendingSelector.getMetadata();
    }

    public boolean isPendingEmoji() {
        return this.state == 2
                && this.currentNode.getMetadata() != null
                && (this.sequenceLength > 1 || shouldAttemptEmoji());
    }

    public final int reset() {
        this.state = 1;
        this.currentNode = this.baseNode;
        this.sequenceLength = 0;
        return 1;
    }

    /**
     * The metadata must be non-null here, which both callers check first. In strict mode, a null
     * list or a first code point absent from the list allows the attempt, and the list must be
     * sorted ascending for binarySearch.
     */
    public final boolean shouldAttemptEmoji() {
        if (this.currentNode.getMetadata().isDefaultEmoji()) {
            return true;
        }
        if (isVs16(this.lastCodePoint)) {
            return true;
        }
        if (this.strictMode) {
            if (this.allowedCodePoints == null) {
                return true;
            }
            int codePoint = this.currentNode.getMetadata().getCodepointAt(0);
            if (Arrays.binarySearch(this.allowedCodePoints, codePoint) < 0) {
                return true;
            }
        }
        return false;
    }
}
