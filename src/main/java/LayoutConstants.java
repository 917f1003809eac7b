/**
 * Two offset tables, one with ten slider entries and one with twelve label entries.
 */
public interface LayoutConstants {
   int[] sliderOffsets = new int[]{20, -40, -20, -40, 30, 0, -30, 0, 0, 0};
   int[] labelOffsets = new int[]{55, -275, -50, -230, 80, -170, -70, -130, 55, -65, 0, 0};
}
