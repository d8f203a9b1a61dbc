precision mediump float;
uniform bool IsTexture;
uniform sampler2D Sampler;
uniform vec4 Color;
varying vec2 vTextureCoord;

void main() {
    gl_FragColor = IsTexture ? texture2D(Sampler, vTextureCoord) * Color : Color;
}
