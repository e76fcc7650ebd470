#version 150 core
in vec2 v_uv;
uniform sampler2D u_tex;
uniform vec3 u_screen;
uniform float u_t;
uniform vec3 u_rim;
out vec4 fragColor;
void main() {
    vec2 p = v_uv * 2.0 - 1.0;
    float r = length(p);
    if (r > u_t) discard;
    // The live view was rendered with the player's projection, so it is read in screen space.
    vec3 c = texture(u_tex, gl_FragCoord.xy / u_screen.xy).rgb;
    float edge = smoothstep(u_t - 0.12, u_t, r);
    fragColor = vec4(mix(c, u_rim, edge), 1.0);
}
