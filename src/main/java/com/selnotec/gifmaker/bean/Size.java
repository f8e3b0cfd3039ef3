/*
 * Immutable width and height pair with parsing from text, value equality and a rotated-bit hash.
 * parse accepts '*' or 'x' as the separator, and toString writes the 'x' form, so its output
 * parses back to an equal Size.
 */
package com.selnotec.gifmaker.bean;

public final class Size {
        private final int width;
        private final int height;

        public Size(final int width, final int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Always throws. The return type lets callers write "throw error(size)", which tells the
         * compiler that branch ends.
         */
        private static NumberFormatException error(String size) {
            throw new NumberFormatException("Invalid Size: \"" + size + "\"");
        }

        public static Size parse(String size) throws NumberFormatException {
            int width, height;
            // '*' is tried first. For example, "320x240" has no '*', so the 'x' at position 3
            // splits it into 320 and 240. Text with neither separator, or with a non-numeric side
            // such as "12xab", gets the same "Invalid Size" exception.
            int index = size.indexOf('*');
            if (index < 0) {
                index = size.indexOf('x');
            }
            if (index < 0) {
                throw error(size);
            }
            try {
                width = Integer.parseInt(size.substring(0, index));
                height = Integer.parseInt(size.substring(index + 1));
            } catch (NumberFormatException ex) {
                throw error(size);
            }

            return new Size(width, height);
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == null) {
                return false;
            }
            if (this == obj) {
                return true;
            }
            if (obj instanceof Size) {
                Size other = (Size) obj;
                return (width == other.width) && (height == other.height);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // height XOR width rotated by 16 bits
            return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }

}
