package rendering;

/**
 * State of the render thread's frame: whether the native renderer is in use, and how often it
 * failed.
 */
public class RenderFrame {
    public boolean gpuEnabled;
    public int filterErrorCount;
    public int styleErrorCount;
}
