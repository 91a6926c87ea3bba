package unnamed;

public class CdpTask
{
}
