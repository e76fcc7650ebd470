#version 150 core
in vec4 v_color;
out vec4 fragColor;
void main() {
    float d = length(gl_PointCoord * 2.0 - 1.0);
    if (d > 1.0) discard;
    fragColor = vec4(v_color.rgb * (1.0 - d * d), v_color.a);
}
