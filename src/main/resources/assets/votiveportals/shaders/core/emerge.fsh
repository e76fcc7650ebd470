#version 150

uniform sampler2D Sampler0;
uniform vec4 ColorModulator;
uniform vec3 VtvPlaneOrig;
uniform vec3 VtvPlaneNrm;
uniform float VtvMode;
uniform float VtvBand;
uniform vec3 VtvRim;
uniform float VtvEmerge;

in vec4 vertexColor;
in vec2 texCoord0;
in vec3 relPos;

out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler0, texCoord0) * vertexColor * ColorModulator;
    if (color.a < 0.1) discard;
    float d = dot(relPos - VtvPlaneOrig, VtvPlaneNrm);
    float edge;
    if (VtvMode < 1.0) {
        // Mode 0: keep the normal's side of the plane, with a rim band along the cut.
        if (d < 0.0) discard;
        edge = 1.0 - smoothstep(0.0, VtvBand, d);
    } else {
        // Mode 2: the model shows from the plane outward as VtvEmerge goes from 0 to 1.
        float reach = VtvEmerge * 0.6;
        if (abs(d) > reach) discard;
        edge = 1.0 - smoothstep(0.0, VtvBand, reach - abs(d));
    }
    fragColor = vec4(mix(color.rgb, VtvRim, edge), color.a);
}
