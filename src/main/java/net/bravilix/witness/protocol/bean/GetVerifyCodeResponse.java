package net.bravilix.witness.protocol.bean;

/**
 * Answer to GetVerifyCodeRequest; msg may explain a refusal.
 */
public class GetVerifyCodeResponse extends Response {

}
