/*
 * Shades each pixel by its distance from a centre point. Inside the radius the texture colour
 * passes through unchanged. Past radius plus falloff it is fully replaced by a greyed and darkened
 * version, and smoothstep blends the two in between. setCurve copies the values into a private
 * params object and setUniforms pushes them to the program. Uniform locations are read only in
 * onInit, so setCurve pushes at once only when the filter is initialized, and onInitialized pushes
 * whatever was stored before.
 */
package effectstack;

import android.opengl.GLES20;

import com.calvotor.style.daguerre.model.FilterParams;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The curve effect: around the point (low, mid), inside radius high, the photo stays; over the
 * next falloff it fades to the outside look, darkened by centerX and desaturated by centerY.
 */
public class EffectRenderer extends GPUImageFilter {
    /**
     * The x offset is multiplied by aspect so distances follow pixels rather than texture units,
     * and the falloff region comes out round on screen. max(falloff, 0.001) keeps smoothstep's two
     * edges apart when falloff is zero. The grey uses fixed luma weights before being mixed by
     * desaturate and scaled down by darken.
     */
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp vec2 center;\n"
            + "uniform highp float radius;\n"
            + "uniform highp float falloff;\n"
            + "uniform highp float darken;\n"
            + "uniform highp float desaturate;\n"
            + "uniform highp float aspect;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp vec2 d = textureCoordinate - center;\n"
            + "    d.x *= aspect;\n"
            + "    highp float t = smoothstep(radius, radius + max(falloff, 0.001), length(d));\n"
            + "    lowp float gray = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "    lowp vec3 outside = mix(color.rgb, vec3(gray), desaturate) * (1.0 - darken);\n"
            + "    gl_FragColor = vec4(mix(color.rgb, outside, t), color.a);\n"
            + "}";

    /**
     * This is a private copy, so later changes to the caller's params object do not reach the
     * shader until setCurve is called again.
     */
    private final FilterParams.VignetteParams curve = new FilterParams.VignetteParams();
    private float aspect = 1.0f;
    private int centerLocation, radiusLocation, falloffLocation, darkenLocation, desaturateLocation, aspectLocation;

    public EffectRenderer() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        centerLocation = GLES20.glGetUniformLocation(getProgram(), "center");
        radiusLocation = GLES20.glGetUniformLocation(getProgram(), "radius");
        falloffLocation = GLES20.glGetUniformLocation(getProgram(), "falloff");
        darkenLocation = GLES20.glGetUniformLocation(getProgram(), "darken");
        desaturateLocation = GLES20.glGetUniformLocation(getProgram(), "desaturate");
        aspectLocation = GLES20.glGetUniformLocation(getProgram(), "aspect");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setUniforms();
    }

    public void setCurve(FilterParams.VignetteParams curve, int width, int height) {
        this.curve.low = curve.low;
        this.curve.mid = curve.mid;
        this.curve.high = curve.high;
        this.curve.falloff = curve.falloff;
        this.curve.centerX = curve.centerX;
        this.curve.centerY = curve.centerY;
        // A 2000 by 1000 photo gives aspect 2. A horizontal texture offset of 0.25 (500 px) then
        // weighs the same as a vertical offset of 0.5 (500 px).
        aspect = width / (float) height;
        // Before onInit the locations are not yet read, so the values are only stored here and
        // onInitialized sends them later.
        if (isInitialized()) {
            setUniforms();
        }
    }

    private void setUniforms() {
        setFloatVec2(centerLocation, new float[]{curve.low, curve.mid});
        setFloat(radiusLocation, curve.high);
        setFloat(falloffLocation, curve.falloff);
        setFloat(darkenLocation, curve.centerX);
        setFloat(desaturateLocation, curve.centerY);
        setFloat(aspectLocation, aspect);
    }
}
