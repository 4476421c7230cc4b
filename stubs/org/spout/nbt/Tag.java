// Stand-in for org.spout.nbt.Tag (Spout NBT library, not served by any registry). The project
// uses it only as the element type of ItemStack's extras list, so the type alone is enough.
package org.spout.nbt;

/**
 * Empty and not generic here, unlike Spout's Tag, which holds a name and value.
 */
public abstract class Tag {
}
