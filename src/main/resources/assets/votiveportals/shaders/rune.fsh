#version 150 core
in vec2 v_uv;
uniform float u_t, u_time;
uniform vec3 u_color;
out vec4 fragColor;
void main() {
    vec2 p = v_uv * 2.0 - 1.0;
    float r = length(p);
    if (r < 0.72 || r > 0.88) discard;
    // Glyphs in the band between the rings, turning slowly.
    float a = atan(p.y, p.x) + u_time * 0.2;
    float cell = fract(a / 6.2831853 * 24.0);
    float band = (r - 0.72) / 0.16;
    float glyph = step(0.2, cell) * step(cell, 0.8) * step(0.5, fract(sin(floor(a / 6.2831853 * 24.0) * 12.9898 + floor(band * 3.0) * 78.233) * 43758.5453));
    fragColor = vec4(u_color * glyph * u_t * 1.5, 1.0);
}
